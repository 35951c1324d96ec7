package DalbeNia;

/**
 * Join helpers of the query rewriters.
 */
final class JoinUtil {
	private JoinUtil() {
	}

	/**
	 * A copy of the table that carries the given join (null: none) in place of its own.
	 */
	static TableReference withJoin(TableReference table, Join join) {
		TableReference copy = (TableReference) table.clone();
		copy.setJoin(join);
		return copy;
	}
}
