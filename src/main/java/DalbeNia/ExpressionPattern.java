package DalbeNia;

/**
 * Represents an expression pattern.
 */
public class ExpressionPattern extends BasePattern
{
    /**
     * Initializes an expression pattern with a base pattern and subpatterns.
     *
     * @param  pattern     base expression pattern
     * @param  subPatterns subexpression patterns
     */
    public ExpressionPattern(
        NodePattern pattern,
        ItemList<Expression> subPatterns)
    {
        super(pattern, subPatterns);
    }
}
