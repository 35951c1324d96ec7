package DalbeNia;

/**
 * A node of a statement's syntax tree. toString() renders the node as SQL; clone() copies the
 * whole subtree, so a rewriter can edit the copy and leave the statement it was given alone.
 * Every subclass that holds child nodes replaces them with copies in its clone().
 */
public abstract class SqlNode implements Cloneable {
	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}

	/**
	 * A deep copy of a child node or list; null stays null.
	 */
	static Object copy(Object node) {
		if (node instanceof SqlNode) return ((SqlNode) node).clone();
		if (node instanceof NodeList) return ((NodeList) node).clone();
		return node;
	}
}
