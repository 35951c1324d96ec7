package DalbeNia;

/**
 * A name as written ("a:root") with its prefix, local name and namespace URI.
 */
public class QualifiedName {
	public String prefix;
	public String localName;
	public String namespaceUri;
	public String qualifiedName;

	public QualifiedName(String prefix, String localName, String namespaceUri, String qualifiedName) {
		this.prefix = prefix;
		this.localName = localName;
		this.namespaceUri = namespaceUri;
		this.qualifiedName = qualifiedName;
	}
}
