package DalbeNia;

/**
 * A prefix bound to a namespace URI; the URI comes first.
 */
public class NamespaceBinding {
	private String uri;
	private String prefix;

	public NamespaceBinding(String uri, String prefix) {
		this.uri = uri;
		this.prefix = prefix;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getUri() {
		return uri;
	}
}
