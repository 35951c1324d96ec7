/*
 * Rewrites a call named CURDATE with no arguments into a CURRENT_DATE call, keeping the qualifier
 * when the call is qualified.
 */
package DalbeNia;

final class CurDateRewriter implements ExpressionRewriter {
    private static final String CURDATE_NAME = "CURDATE";

    @Override
    public SqlNode rewrite(Expression expression)
        throws Exception
    {
        // Unchecked cast: call rewrite only after matches returned true, otherwise a
        // ClassCastException is thrown.
        FunctionCall function = (FunctionCall) expression;

        if (expression.isQualified())
        {
            return new FunctionCall("CURRENT_DATE",
                function.getQualifier(), function.getArguments());
        }

        return new FunctionCall("CURRENT_DATE",
            function.getArguments());
    }

    @Override
    public boolean matches(Expression expression)
    {
        if (!(expression instanceof FunctionCall))
        {
            return false;
        }

        FunctionCall function = (FunctionCall) expression;

        // Calls that pass any arguments are left unmatched.
        return PlatformUtil.textEquals(CURDATE_NAME, function.getName()) &&
            0 == function.getArguments().size();
    }
}
