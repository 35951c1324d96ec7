package DalbeNia;

/**
 * left operator right. An operand that is itself a binary expression is rendered in
 * parentheses, so the text keeps the tree's grouping.
 */
public class BinaryExpression extends Condition {
	private Expression left;
	private Operator operator;
	private Expression right;

	public BinaryExpression(Expression left, Operator operator, Expression right) {
		this.left = left;
		this.operator = operator;
		this.right = right;
	}

	@Override
	public Object clone() {
		BinaryExpression copy = (BinaryExpression) super.clone();
		copy.left = (Expression) copy(left);
		copy.right = (Expression) copy(right);
		return copy;
	}

	@Override
	protected void rewriteChildren(ExpressionRewriter rewriter) throws Exception {
		left = (Expression) rewrite(left, rewriter);
		right = (Expression) rewrite(right, rewriter);
	}

	@Override
	public String toString() {
		return operand(left) + " " + operator + " " + operand(right);
	}

	private static String operand(Expression e) {
		return e instanceof BinaryExpression ? "(" + e + ")" : String.valueOf(e);
	}
}
