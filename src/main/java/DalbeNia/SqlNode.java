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

	/**
	 * The node, or the rewrite of it when the rewriter matches it; each expression below a node
	 * that is kept is rewritten the same way, in place.
	 */
	static Object rewrite(Object node, ExpressionRewriter rewriter) throws Exception {
		if (node instanceof Expression && rewriter.matches((Expression) node)) return rewriter.rewrite((Expression) node);
		if (node instanceof SqlNode) ((SqlNode) node).rewriteChildren(rewriter);
		if (node instanceof NodeList) {
			NodeList list = (NodeList) node;
			for (int i = 0; i < list.size(); i++) list.set(i, rewrite(list.get(i), rewriter));
		}
		return node;
	}

	/**
	 * Rewrites the child nodes with rewrite(child, rewriter); a node without children has none.
	 */
	protected void rewriteChildren(ExpressionRewriter rewriter) throws Exception {
	}
}
