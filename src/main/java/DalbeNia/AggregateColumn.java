package DalbeNia;

/**
 * An aggregate call in a select list, such as SUM(e.salary) AS total, with an optional OVER
 * window. Without an alias it goes by a name made of the call, so a reference to it always has
 * a column to name.
 */
public class AggregateColumn extends ColumnExpression {
	private String function;
	private String alias;
	private NodeList arguments;
	private OverClause over;

	public AggregateColumn(String function, String alias, NodeList arguments) {
		this.function = function;
		this.alias = alias;
		this.arguments = arguments == null ? new NodeList() : arguments;
	}

	public String getFunction() {
		return function;
	}

	public NodeList getArguments() {
		return arguments;
	}

	/**
	 * The window, or null for a plain aggregate.
	 */
	public OverClause getOver() {
		return over;
	}

	public void setOver(OverClause over) {
		this.over = over;
	}

	@Override
	public String getAlias() {
		return alias != null ? alias : IdentifierUtil.toIdentifier(function + "_" + arguments);
	}

	@Override
	public Object clone() {
		AggregateColumn copy = (AggregateColumn) super.clone();
		copy.arguments = (NodeList) copy(arguments);
		copy.over = (OverClause) copy(over);
		return copy;
	}

	@Override
	protected void rewriteChildren(ExpressionRewriter rewriter) throws Exception {
		rewrite(arguments, rewriter);
		rewrite(over, rewriter);
	}

	@Override
	public String toString() {
		String sql = function + "(" + arguments + ")";
		if (over != null) sql += " " + over;
		return alias == null ? sql : sql + " AS " + alias;
	}
}
