package DalbeNia;

/**
 * Checks where an element stands in the tree.
 */
public class ContextUtil {
	public static void checkParent(ElementNode parent) throws FormatException {
		if (parent == null) {
			throw new FormatException("", "The element must be within another element.", null);
		}
	}
}
