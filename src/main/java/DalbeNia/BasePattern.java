package DalbeNia;

/**
 * A node pattern together with the patterns of its subexpressions.
 */
public class BasePattern {
	protected NodePattern pattern;
	protected ItemList<Expression> subPatterns;

	public BasePattern(NodePattern pattern, ItemList<Expression> subPatterns) {
		this.pattern = pattern;
		this.subPatterns = subPatterns;
	}
}
