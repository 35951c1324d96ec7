package DalbeNia;

/**
 * SELECT columns FROM source [WHERE ...] [GROUP BY ...] [ORDER BY ...]. The source is one
 * table whose joins lead on to the others.
 */
public class SimpleSelect extends SelectStatement {
	private NodeList columns = new NodeList();
	private TableReference source;
	private Condition where;
	private NodeList groupBy = new NodeList();
	private boolean rollup;
	private NodeList orderBy = new NodeList();

	@Override
	public NodeList getColumns() {
		return columns;
	}

	public void setColumns(NodeList columns) {
		this.columns = columns;
	}

	@Override
	public NodeList getGroupBy() {
		return groupBy;
	}

	/**
	 * With rollup set the items render as GROUP BY ROLLUP (...).
	 */
	public void setGroupBy(NodeList groupBy, boolean rollup) {
		this.groupBy = groupBy == null ? new NodeList() : groupBy;
		this.rollup = rollup;
	}

	public NodeList getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(NodeList orderBy) {
		this.orderBy = orderBy == null ? new NodeList() : orderBy;
	}

	public void setWhere(Condition where) {
		this.where = where;
	}

	/**
	 * Replaces the FROM clause with the table and the joins it carries.
	 */
	public void setSource(TableReference source) {
		this.source = source;
	}

	/**
	 * The FROM tables in order: the source, then each table its joins lead to.
	 */
	public NodeList getTables() {
		NodeList tables = new NodeList();
		for (TableReference table = source; table != null; table = table.getJoin() == null ? null : table.getJoin().getTable()) {
			tables.add(table);
		}
		return tables;
	}

	@Override
	public TableReference getTableRef() {
		return source;
	}

	/**
	 * The WHERE filter; null without one.
	 */
	public Condition getWhere() {
		return where;
	}

	@Override
	public Object clone() {
		SimpleSelect copy = (SimpleSelect) super.clone();
		copy.columns = (NodeList) copy(columns);
		copy.source = (TableReference) copy(source);
		copy.where = (Condition) copy(where);
		copy.groupBy = (NodeList) copy(groupBy);
		copy.orderBy = (NodeList) copy(orderBy);
		return copy;
	}

	@Override
	protected void rewriteChildren(ExpressionRewriter rewriter) throws Exception {
		columns = (NodeList) rewrite(columns, rewriter);
		source = (TableReference) rewrite(source, rewriter);
		groupBy = (NodeList) rewrite(groupBy, rewriter);
	}

	@Override
	public String toString() {
		StringBuilder sql = new StringBuilder("SELECT ").append(columns);
		if (source != null) sql.append(" FROM ").append(source);
		if (where != null) sql.append(" WHERE ").append(where);
		if (groupBy.size() > 0) sql.append(rollup ? " GROUP BY ROLLUP (" + groupBy + ")" : " GROUP BY " + groupBy);
		if (orderBy.size() > 0) sql.append(" ORDER BY ").append(orderBy);
		if (limit != null) sql.append(" LIMIT ").append(limit);
		return sql.toString();
	}
}
