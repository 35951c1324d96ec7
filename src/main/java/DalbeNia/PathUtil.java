package DalbeNia;

/**
 * JSON paths as JsonNavigator reads them: "$.items[x].p" gives "items[x].p".
 */
public class PathUtil {
	public static String normalize(String path) {
		String result = path.trim();
		if (result.startsWith("$")) result = result.substring(1);
		return result.startsWith(".") ? result.substring(1) : result;
	}
}
