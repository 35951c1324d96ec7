package DalbeNia;

/**
 * A select-list column that is not a plain column reference: an expression (or *) with the
 * alias it goes by, null when it has none.
 */
public class ExpressionColumn extends ColumnExpression {
	private Expression expression;
	private String alias;

	public ExpressionColumn(Expression expression, String alias) {
		this.expression = expression;
		this.alias = alias;
	}

	@Override
	public String getAlias() {
		return alias;
	}

	@Override
	public Object clone() {
		ExpressionColumn copy = (ExpressionColumn) super.clone();
		copy.expression = (Expression) copy(expression);
		return copy;
	}

	@Override
	protected void rewriteChildren(ExpressionRewriter rewriter) throws Exception {
		expression = (Expression) rewrite(expression, rewriter);
	}

	@Override
	public String toString() {
		return alias == null ? String.valueOf(expression) : expression + " AS " + alias;
	}
}
