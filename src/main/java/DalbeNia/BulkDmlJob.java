package DalbeNia;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs a statement once for every row of its parameters (once when it has none), the way the
 * insert strategy (the lower-cased InsertMode) says. run() inserts the rows of an INSERT with one
 * VALUES row of ? marks: "streaming" sends them to insertAll (BatchInsertRequest), "upload" loads
 * them as newline-delimited JSON with a load job, and "gcsstaging" writes them as an object in
 * GCSBucket (under GCSBucketFolder), loads that and deletes it; any other strategy ("dml"), or an
 * INSERT without parameter rows, runs one INSERT of all the rows as a script job. delete() and
 * update() run their statement as a script job for each row.
 * Each input row gets a result row on the connection's bulk results (success, code, message,
 * detail, affected rows, index) and the rows changed in all are committed as "@affectedrows".
 */
public class BulkDmlJob {
	protected ConnectionProperties context;
	protected ItemInfo params;
	protected BigQueryConnection connection;
	protected QueryStatement query;
	protected QueryParameters parameters;
	protected String strategy;
	protected Hashtable columnTypes;

	public BulkDmlJob(ConnectionProperties context, ItemInfo params, BigQueryConnection connection, QueryStatement query, QueryParameters parameters, String strategy) {
		this.context = context;
		this.params = params;
		this.connection = connection;
		this.query = query;
		this.parameters = parameters == null ? new QueryParameters() : parameters;
		this.strategy = PlatformUtil.nvl(strategy, BigQueryCommand.dmlMode);
	}

	public void setColumnTypes(Hashtable columnTypes) {
		this.columnTypes = columnTypes;
	}

	public void run() throws CoreException {
		DmlStatement insert = query.getInsert();
		if (insert == null) {
			throw new CoreException("GoogleBigQuery", "Only INSERT statements can be run in bulk");
		}
		TableReference table = insert.getTableRef();
		clearResults();
		if (parameters.getRowCount() > 0 && (strategy.equals(BigQueryCommand.streamingMode) || strategy.equals(BigQueryCommand.uploadMode) || strategy.equals(BigQueryCommand.gcsStagingMode))) {
			Argument[] columns = insertColumns(insert, table);
			if (strategy.equals(BigQueryCommand.streamingMode)) {
				ItemInfo requestInfo = ConnectionFactory.wrapConnection(params);
				requestInfo.set("TableId", table.getFullName());
				int[] indexes = new int[columns.length];
				for (int i = 0; i < indexes.length; i++) indexes[i] = i;
				BatchInsertRequest request = new BatchInsertRequest(context, requestInfo, connection.getBulkRowsManager(),
					"insert-" + System.currentTimeMillis(), PlatformUtil.parseInt(params.get("MaxThreads"), 5), 1000, 3);
				request.setMaxRequestBytes(PlatformUtil.parseInt(params.get("StreamBatchSize"), BatchInsertRequest.DEFAULT_REQUEST_BYTES));
				request.reportAffectedRows = true;
				parameters.reset();
				request.insertRows(parameters, indexes, columns);
				return;
			}
			ColumnWriter[] writers = new ColumnWriter[columns.length];
			for (int i = 0; i < columns.length; i++) writers[i] = new ColumnWriter(columns[i]);
			StringBuilder data = new StringBuilder();
			for (int r = 0; r < parameters.getRowCount(); r++) {
				data.append("{");
				for (int i = 0; i < writers.length; i++) {
					data.append(i == 0 ? "" : ",").append(StringUtil.toJsonString(writers[i].name)).append(":");
					writers[i].write(parameters.getValue(r, i), data);
				}
				data.append("}\n");
			}
			ItemInfo load = ConnectionFactory.wrapConnection(params);
			load.set("DestinationTable", table.getFullName());
			load.set("TableId", null);
			String object = null;
			if (strategy.equals(BigQueryCommand.gcsStagingMode)) {
				if (PlatformUtil.isEmpty(params.get("GCSBucket"))) {
					throw new CoreException("GoogleBigQuery", "GCSBucket is required for InsertMode=GCSStaging");
				}
				object = (PlatformUtil.isEmpty(params.get("GCSBucketFolder")) ? "" : params.get("GCSBucketFolder") + "/") + "insert-" + System.currentTimeMillis() + ".json";
				staging("PUT", object, data.toString());
				load.set("SourceURIs", "gs://" + params.get("GCSBucket") + "/" + object);
			} else {
				load.set("Data", data.toString());
			}
			load.set("SourceFormat", "NEWLINE_DELIMITED_JSON");
			load.set("WriteDisposition", "WRITE_APPEND");
			load.set("JobId", null);
			ItemInfo job;
			try {
				job = context.run(new BigQueryInsertLoadJob(), load)[0];
			} finally {
				if (object != null) staging("DELETE", object, null);
			}
			if (!PlatformUtil.isEmpty(job.get("status_errorResult_reason"))) {
				throw new CoreException("GoogleBigQuerySysData", "Job failure: " + job.get("status_errorResult_reason") + ":" + job.get("status_errorResult_message"));
			}
			report(parameters.getRowCount(), "CREATED", 1, PlatformUtil.parseLong(job.get("statistics_load_outputRows"), 0));
			return;
		}
		ItemInfo job = script(translator(insert));
		report(parameters.getRowCount(), "CREATED", 1, PlatformUtil.parseLong(job.get("@affectedrows"), 0));
	}

	public void delete() throws CoreException {
		runEach("DELETED");
	}

	public void update() throws CoreException {
		runEach("UPDATED");
	}

	/**
	 * The statement as a script job for each parameter row, each row's count on its result row.
	 */
	private void runEach(String detail) throws CoreException {
		ConnectionHandlerList translator = translator(query.getNormalized());
		clearResults();
		parameters.reset();
		long total = 0;
		int rows = Math.max(1, parameters.getRowCount());
		for (int r = 0; r < rows; r++) {
			parameters.next();
			long affected = PlatformUtil.parseLong(script(translator).get("@affectedrows"), 0);
			total += affected;
			addResult(r, detail, affected);
		}
		commitAffected(total);
	}

	private ConnectionHandlerList translator(NormalizedQuery statement) throws CoreException {
		ConnectionHandlerList translator = new ConnectionHandlerList();
		translator.add(new ConnectionHandler(connection));
		translator.setDataProjectId(params.get("DataProjectId"));
		if (columnTypes == null) {
			try {
				columnTypes = connection.getSchema(statement);
			} catch (Exception e) {
				throw new DataAccessException("Get table schema failed, " + ZlibException.describe(e));
			}
		}
		translator.setColumnTypes(columnTypes);
		translator.setParameters(parameters);
		return translator;
	}

	private ItemInfo script(ConnectionHandlerList translator) throws CoreException {
		params.set("Query", translator.translate(connection, context, query));
		return context.run(new ScriptJob(), params)[0];
	}

	/**
	 * The INSERT's columns in its order (the table's when it lists none), typed as the table's.
	 */
	private Argument[] insertColumns(DmlStatement insert, TableReference table) throws CoreException {
		Argument[] fields;
		try {
			fields = connection.getStorageColumns(table.getProjectId(), table.getDatasetId(), table.getTableId());
		} catch (CoreException e) {
			throw e;
		} catch (Exception e) {
			throw new DataAccessException("Get table schema failed, " + ZlibException.describe(e));
		}
		if (insert.columns == null) {
			return fields;
		}
		Argument[] columns = new Argument[insert.columns.length];
		for (int i = 0; i < columns.length; i++) {
			String name = insert.columns[i].replace("`", "");
			columns[i] = new Argument(name);
			for (Argument field : fields) {
				if (field.getName().equalsIgnoreCase(name)) columns[i] = field;
			}
		}
		return columns;
	}

	/**
	 * Writes (with a body) or deletes a staged object of GCSBucket through Cloud Storage's XML API,
	 * with the OAuth token.
	 */
	private void staging(String method, String object, String body) throws CoreException {
		RestRequest request = new RestRequest(context.getHttpSettings());
		request.setUrl("https://storage.googleapis.com/" + StringUtil.percentEncode(params.get("GCSBucket"), true) + "/" + StringUtil.percentEncode(object, false));
		request.setAuthorization("Bearer " + params.get("OAuthAccessToken"));
		request.setContentType(body == null ? null : "application/octet-stream");
		RestConnection connection = new RestConnection(request);
		connection.setBody(body);
		try {
			new RestClient().send(connection, method);
		} finally {
			connection.close();
		}
	}

	private void clearResults() {
		connection.getBulkRowsManager().clear();
	}

	private void report(int rows, String detail, long each, long total) throws CoreException {
		for (int r = 0; r < rows; r++) addResult(r, detail, each);
		commitAffected(total);
	}

	private void addResult(int index, String detail, long affected) {
		Vector<String> row = new Vector<String>();
		row.add("True");
		row.add("0");
		row.add("Success");
		row.add(detail);
		row.add("" + affected);
		row.add("" + index);
		connection.getBulkRowsManager().addRow(BulkRowsManager.RESULTS, row);
	}

	private void commitAffected(long total) throws CoreException {
		context.setValue("@affectedrows", "" + total);
		context.commit();
	}
}
