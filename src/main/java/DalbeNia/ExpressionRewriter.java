package DalbeNia;

/**
 * Rewrites one kind of expression. The caller asks matches() first and calls rewrite() only
 * for an expression that matched.
 */
public interface ExpressionRewriter {
	SqlNode rewrite(Expression expression) throws Exception;

	boolean matches(Expression expression);
}
