package DalbeNia;

import java.util.Enumeration;

/**
 * {@code <rsb:call>}: runs the elements of its body in order. A last element may stand in it.
 */
public class CallElement implements Element {
	static final SchemeResolver SCHEME_RESOLVER = new SchemeResolver("call", "rsb:call", "api:call", "arc:call");

	protected ElementNode node;
	private String keyword;

	public CallElement(ElementNode node) throws FormatException {
		this(node, SCHEME_RESOLVER);
	}

	protected CallElement(ElementNode node, SchemeResolver names) throws FormatException {
		this.node = node;
		keyword = names.resolveForItem(node);
	}

	/**
	 * Hooks and errors as in the other elements: start and end paired, errors reported and rethrown.
	 */
	@Override
	public void visit(ElementVisitor visitor) throws CoreException {
		visitor.startElement(node.location);
		visitor.visit(this);
		try {
			for (Enumeration e = node.children().elements(); e.hasMoreElements(); ) {
				Element child = ((ElementNode)e.nextElement()).element;
				if (child != null) child.visit(visitor);
			}
		} catch (CoreException e) {
			visitor.error(this, e);
			throw e;
		} finally {
			visitor.endElement(this);
		}
	}

	@Override
	public String tagName() {
		return keyword;
	}
}
