package DalbeNia;

/**
 * A namespace written as "prefix=uri"; text without "=" declares the default namespace (prefix "").
 */
public class NamespaceDeclaration {
	public String prefix;
	public String uri;

	public NamespaceDeclaration(String text) {
		int i = text.indexOf('=');
		prefix = i < 0 ? "" : text.substring(0, i).trim();
		uri = text.substring(i + 1).trim();
	}
}
