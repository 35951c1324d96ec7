package DalbeNia;

/**
 * Table names of the host.
 */
public class TableNameUtil {
	/**
	 * Whether the name is one of the host's temporary tables ("#name"), which BigQuery does not
	 * hold.
	 */
	public static boolean isTemporaryName(String name) {
		return name != null && name.startsWith("#");
	}
}
