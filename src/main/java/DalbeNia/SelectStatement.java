package DalbeNia;

/**
 * A SELECT query of the syntax tree.
 */
public abstract class SelectStatement extends SqlNode implements NormalizedQuery {
	public abstract NodeList getColumns();

	/**
	 * The GROUP BY items; empty when there are none.
	 */
	public abstract NodeList getGroupBy();

	protected String limit;

	/**
	 * The first table of the FROM clause; null when there is none.
	 */
	@Override
	public TableReference getTableRef() {
		return null;
	}

	/**
	 * The LIMIT as written, or null without one.
	 */
	public String getLimit() {
		return limit;
	}

	public void setLimit(String limit) {
		this.limit = limit;
	}

	/**
	 * The LIMIT as a number; -1 when it is not one.
	 */
	public int getRowLimitValue() {
		return PlatformUtil.parseInt(limit, -1);
	}
}
