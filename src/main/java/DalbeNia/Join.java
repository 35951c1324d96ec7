package DalbeNia;

/**
 * The join from a table to the next one. A join without a condition renders as CROSS JOIN.
 * The joined table's own join follows it, so a chain renders left to right.
 */
public class Join extends SqlNode {
	private JoinType type;
	private TableReference table;
	private Condition condition;

	public Join(JoinType type, TableReference table, Condition condition) {
		this.type = type;
		this.table = table;
		this.condition = condition;
	}

	public JoinType getType() {
		return type;
	}

	public Condition getCondition() {
		return condition;
	}

	/**
	 * The table joined to.
	 */
	public TableReference getTable() {
		return table;
	}

	@Override
	public Object clone() {
		Join copy = (Join) super.clone();
		copy.table = (TableReference) copy(table);
		copy.condition = (Condition) copy(condition);
		return copy;
	}

	@Override
	protected void rewriteChildren(ExpressionRewriter rewriter) throws Exception {
		table = (TableReference) rewrite(table, rewriter);
		condition = (Condition) rewrite(condition, rewriter);
	}

	@Override
	public String toString() {
		String sql = (condition == null || type == JoinType.CROSS)
			? "CROSS JOIN " + table.toSource()
			: type + " JOIN " + table.toSource() + " ON " + condition;
		return table.getJoin() == null ? sql : sql + " " + table.getJoin();
	}
}
