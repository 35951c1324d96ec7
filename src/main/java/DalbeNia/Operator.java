package DalbeNia;

/**
 * The operators of a BinaryExpression; each renders as its SQL text.
 */
public enum Operator {
	EQUAL("="),
	AND("AND");

	private final String sql;

	Operator(String sql) {
		this.sql = sql;
	}

	@Override
	public String toString() {
		return sql;
	}
}
