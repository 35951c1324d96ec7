package DalbeNia;

/**
 * The settings of a connection.
 */
public class ConnectionSettings {
	/**
	 * The table types reported as tables ("TABLE") and as views ("VIEW").
	 */
	protected ObjectNames objectNames = new ObjectNames(new String[] { "TABLE" }, new String[] { "VIEW" });

	public ObjectNames getObjectNames() {
		return objectNames;
	}
}
