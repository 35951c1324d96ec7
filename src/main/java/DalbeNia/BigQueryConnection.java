package DalbeNia;

/**
 * One connection to BigQuery as the engine opens it: its properties (ProjectId, DatasetId,
 * OAuthAccessToken, ...) and the bulk result rows of its statements. A command announces each
 * write it is about to make with setOperation; a Readonly connection refuses it.
 */
public class BigQueryConnection {
	protected ItemInfo properties;
	protected BulkRowsManager bulkRows = new BulkRowsManager();

	public BigQueryConnection(ItemInfo properties) {
		this.properties = properties;
	}

	public String getProperty(String name) {
		return properties.get(name);
	}

	/**
	 * The connection properties themselves; requests take their settings from them.
	 */
	public ItemInfo getProperties() {
		return properties;
	}

	public String getDatasetId() {
		return getProperty("DatasetId");
	}

	public BulkRowsManager getBulkRowsManager() {
		return bulkRows;
	}

	/**
	 * kind is the write's kind ("insert", "delete", "ddl") and name the operation, such as
	 * "DeleteTable".
	 */
	public void setOperation(String kind, String name) throws CoreException {
		if (PlatformUtil.toBoolean(getProperty("Readonly"), false)) {
			throw new CoreException("GoogleBigQuery", "The connection is read-only: " + name + " (" + kind + ") is not allowed.");
		}
	}
}
