package DalbeNia;

import java.util.Vector;

/**
 * A node of a TreeDocument. The namespace list is kept as given, so nodes may share one.
 */
public class TreeNode {
	public TreeNode parent;
	public QualifiedName name;
	/** TreeAttribute entries */
	public Vector attributes;
	/** NamespaceBinding entries */
	public Vector namespaces;
	public int line;
	public int column;
	public String text = "";
	public Vector children = new Vector();

	public TreeNode(TreeNode parent, QualifiedName name, Vector attributes, Vector namespaces, int line, int column) {
		this.parent = parent;
		this.name = name;
		this.attributes = attributes;
		this.namespaces = namespaces;
		this.line = line;
		this.column = column;
	}

	public void addChild(TreeNode child) {
		children.add(child);
	}
}
