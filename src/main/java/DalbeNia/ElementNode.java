package DalbeNia;

import java.util.Vector;

/**
 * A node of a script's element tree: its tag name as written ("rsb:set"), its attributes, its
 * text and children, and the element built from it. The caller builds the tree from the top
 * down, so a node's parent already holds its element when the node's element is built.
 */
public class ElementNode {
	public String name;
	/** NodeAttribute entries (ElementAttribute in practice), in the order written. */
	public Vector attributes = new Vector();
	public Element element;
	public String text = "";
	/** The line of the start tag, under each name the elements read. */
	public final int lineNumber;
	public final int position;
	public final int location;

	private ElementNode parent;
	private Vector children = new Vector();

	/**
	 * A node is added to its parent's children as it is created.
	 */
	public ElementNode(ElementNode parent, String name, int lineNumber) {
		this.parent = parent;
		this.name = name;
		this.lineNumber = lineNumber;
		this.position = lineNumber;
		this.location = lineNumber;
		if (parent != null) parent.children.add(this);
	}

	public ElementNode parent() {
		return parent;
	}

	public Vector getChildren() {
		return children;
	}

	public Vector children() {
		return children;
	}

	public String getText() {
		return text;
	}
}
