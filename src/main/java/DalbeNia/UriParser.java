package DalbeNia;

/**
 * Splits storage paths of the form "bucket/path/to/item".
 */
public class UriParser {
	/**
	 * The part before the first '/' goes to first, everything after it (a trailing '/' included)
	 * to rest; without a '/', rest is empty. With skipLeadingSlash, slashes before the first part
	 * are dropped, so "/bucket/a" splits like "bucket/a".
	 */
	public static void splitPath(String uri, TextBuffer first, TextBuffer rest, boolean skipLeadingSlash) {
		String path = uri == null ? "" : uri;
		while (skipLeadingSlash && path.startsWith("/")) {
			path = path.substring(1);
		}
		int slash = path.indexOf('/');
		first.assign(slash < 0 ? path : path.substring(0, slash));
		rest.assign(slash < 0 ? "" : path.substring(slash + 1));
	}
}
