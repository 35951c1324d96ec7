package DalbeNia;

/**
 * An attribute of a TreeNode.
 */
public class TreeAttribute {
	public String prefix;
	public String namespaceUri;
	public String localName;
	public String value;

	public TreeAttribute(String prefix, String namespaceUri, String localName, String value) {
		this.prefix = prefix;
		this.namespaceUri = namespaceUri;
		this.localName = localName;
		this.value = value;
	}
}
