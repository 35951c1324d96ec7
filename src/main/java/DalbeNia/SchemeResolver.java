package DalbeNia;

/**
 * The tag names one element answers to: its plain name and its rsb:, api: and arc: forms.
 */
public class SchemeResolver {
	private String[] names;

	public SchemeResolver(String... names) {
		this.names = names;
	}

	/**
	 * The name the node is written with; a node under another name is not this element.
	 */
	public String resolveForItem(ElementNode node) throws FormatException {
		if (PlatformUtil.contains(names, node.name)) return node.name;
		throw new FormatException(names[0], "The element " + node.name + " is not " + names[0] + ".", node);
	}

	/**
	 * The local name with the tag's prefix: ("api:last", "call") gives "api:call".
	 */
	public static String qualify(String tag, String local) {
		int i = tag.indexOf(':');
		return i < 0 ? local : tag.substring(0, i + 1) + local;
	}
}
