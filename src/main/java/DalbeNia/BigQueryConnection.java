package DalbeNia;

import java.util.Hashtable;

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

	protected Tracer logger;
	protected long lastThrottle;

	/**
	 * The connection's log, when Logfile names one; null otherwise.
	 */
	public synchronized Tracer getLogger() {
		if (logger == null && !PlatformUtil.isEmpty(getProperty("Logfile"))) {
			logger = new Tracer(getProperty("Logfile"), PlatformUtil.parseInt(getProperty("Verbosity"), 1));
		}
		return logger;
	}

	/**
	 * Paces the requests a statement repeats, such as a job's status polls: a call returns no
	 * sooner than THROTTLE_MILLIS after the connection's previous one.
	 */
	public static final int THROTTLE_MILLIS = 100;

	public void throttle() throws CoreException {
		long wait;
		synchronized (this) {
			long now = System.currentTimeMillis();
			wait = Math.max(0, lastThrottle + THROTTLE_MILLIS - now);
			lastThrottle = now + wait;
		}
		if (wait > 0) {
			BigQueryCommand.waitFor(this, (int) wait);
		}
	}

	/**
	 * The columns of the table the statement names, by lower-cased name; none when it names no
	 * table or one of the host's temporary tables.
	 */
	public Hashtable getSchema(NormalizedQuery statement) throws Exception {
		Hashtable columns = new Hashtable();
		TableReference table = statement == null ? null : statement.getTableRef();
		if (table == null || table.getTableId() == null || TableNameUtil.isTemporaryName(table.getFullName())) {
			return columns;
		}
		Argument[] fields = getStorageColumns(table.getProjectId(), table.getDatasetId(), table.getTableId());
		for (int i = 0; i < fields.length; i++) {
			columns.put(fields[i].getName().toLowerCase(), new ColumnType(fields[i].getName(), fields[i].getAttribute(BigQueryCommand.dataTypeAttr), fields[i].getAttribute(BigQueryCommand.modeAttr), i));
		}
		return columns;
	}

	/**
	 * The table's columns in order, as ColumnSchemaBuilder lists them (records flattened to
	 * "rec.field"), each with its type (other:dataType), mode (other:mode) and the repeated
	 * columns it lies in (other:arrayAncestors). An empty project or dataset is the connection's.
	 */
	public Argument[] getStorageColumns(String projectId, String datasetId, String tableId) throws Exception {
		ItemInfo request = ConnectionFactory.wrapConnection(properties);
		request.set("DataProjectId", projectId);
		request.set("DatasetId", PlatformUtil.valueOrDefault(datasetId, getDatasetId()));
		request.set("TableName", tableId);
		ConnectionProperties context = new ConnectionProperties(request);
		context.setAttribute("connection", this);
		ItemInfo[] rows = context.execute(new ColumnSchemaBuilder(), request);
		Argument[] columns = new Argument[rows.length];
		for (int i = 0; i < rows.length; i++) {
			columns[i] = new Argument(rows[i].get("ColumnName"));
			for (String name : new String[] {BigQueryCommand.dataTypeAttr, BigQueryCommand.modeAttr, BigQueryCommand.arrayAncestorsAttr}) {
				columns[i].setAttribute(name, rows[i].get(name));
			}
		}
		return columns;
	}
}
