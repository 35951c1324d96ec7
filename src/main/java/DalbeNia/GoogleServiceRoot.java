package DalbeNia;

/**
 * Where requests to Google's services go. The system property DalbeNia.googleRoot (for example
 * http://127.0.0.1:8089, the stand-in's address) replaces the real roots:
 * https://www.googleapis.com/bigquery/v2/... becomes {root}/www.googleapis.com/bigquery/v2/...
 * Unset, every URL stands as given.
 */
public class GoogleServiceRoot {
	public static final String PROPERTY = "DalbeNia.googleRoot";

	public static String resolve(String url) {
		String root = System.getProperty(PROPERTY);
		if (PlatformUtil.isEmpty(root) || url == null || !url.startsWith("https://")) {
			return url;
		}
		int slash = url.indexOf('/', "https://".length());
		String authority = slash < 0 ? url.substring("https://".length()) : url.substring("https://".length(), slash);
		String host = authority.replaceFirst(":\\d+$", "");
		if (!host.endsWith("googleapis.com") && !host.endsWith("google.com")) {
			return url;
		}
		return (root.endsWith("/") ? root.substring(0, root.length() - 1) : root) + "/" + host + (slash < 0 ? "/" : url.substring(slash));
	}
}
