/*
 * Runs one BigQuery request for a statement. execute reads the connection, query, parameters and
 * behavior from the ConnectionProperties and builds the request item with prepareRequest. It then
 * picks a loader from the Operation value, lets subclasses adjust things in onPrepare, and runs
 * the loader with this object as the response listener. processResponse emits rows and may record
 * an affected-row count, which writeBulkResult reports in bulk mode. Static helpers page through
 * project, dataset, table and routine listings and fill project defaults; the protected iterator
 * methods keep a row iterator and RowBuffer in the state store so Storage API reads can resume
 * from a page token.
 */
package DalbeNia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class BigQueryCommand implements  MetadataLoader, ResponseListener  {
	
    /**
     * Read from the "connection" attribute in execute; writeBulkResult relies on it, so execute
     * must run first.
     */
    protected BigQueryConnection connection = null;
	
    public String action;

    public String objectName;

    protected QueryParameters parameters;
    
    protected QueryStatement query;

    protected int behavior;
    
    public static final String timestampAttr = "other:timestamp"; 
    
    public static final String aggregateAttr = "other:aggregate";
    
    public static final String arrayChildAttr = "other:arraychild";

    public static final String dataTypeAttr = "other:dataType";

    public static final String modeAttr = "other:mode";

    public static final String tableTypeAttr = "other:tableType";
    
    public static final String arrayAncestorsAttr = "other:arrayAncestors";
    
    public static final String partitionKindAttr = "other:partitionKind";

    public static final String partitionResolutionAttr = "other:partitionResolution";

    public static final String partitionFilterReqAttr = "other:partitionFilterReq";
    
    public static final String partitionRangeMinAttr = "other:partitionRangeMin";

    public static final String partitionRangeMaxAttr = "other:partitionRangeMax";

    public static final String partitionRangeIntervalAttr = "other:partitionRangeInterval";

    public static final String regionAttr = "other:region";
    
    public static final String streamingMode = "streaming";

    public static final String uploadMode = "upload";
    
    public static final String dmlMode = "dml";
    
    public static final String gcsStagingMode = "gcsstaging";
    
    /**
     * Region and job id from the last error response; execute copies them into params before the
     * large-result rerun.
     */
    private String lastRegion;

    private String lastJobId;

    /**
     * execute adds one handler for the current connection on each call.
     */
    protected ConnectionHandlerList connectionHandler = new ConnectionHandlerList();


    /**
     * Built by execute; the iterator and schema helpers read and write it, so they need execute to
     * have run.
     */
    protected ItemInfo params;
    
    /**
     * execute sets this to true for the auth, table delete and job operations; the listing and
     * partition operations leave it unchanged.
     */
    protected boolean isUpdate = false;

    protected boolean readsAffectedRows;

    /**
     * In bulk mode a loader failure becomes a failure row from writeBulkResult instead of being
     * thrown.
     */
    protected boolean bulkMode;

    /**
     * Last count parsed by processResponse, with 0 as the parse default; writeBulkResult reports
     * it on success.
     */
    protected long affectedRows;
    
    public static final String isViewAttr = "other:isview";
    
    /**
     * prepareRequest passes this array, together with errorCodePaths, to setErrorPaths on every
     * request it builds.
     */
    private static final String[] errorMessagePaths = {"/json/error/message"};
    
    private static final String[] errorCodePaths = {"/json/error/code"};

    protected RowIterator rowIterator;
    
    protected RowBuffer rowBuffer;
    

	@Override
	public String getOperationName() {
		return "";
	}

	/**
	 * An error response emits no row but keeps its Region and JobId for the rerun path in execute.
	 * A response that shouldContinue refuses has its status cleared. With readsAffectedRows set, a
	 * value of "5" sets affectedRows to 5 and emits a row, while an empty value emits nothing.
	 */
	@Override
	public void processResponse(ItemInfo response) throws CoreException {
		
		String err = response.getValue("@iserror");
		
		if (PlatformUtil.toBoolean(err, false)) {
			lastRegion = response.getValue("Region");
			lastJobId = response.getValue("JobId");
			return;
		}
		
		if (!shouldContinue(response)) {
			response.setStatus(null);
			return;
		}
		
		if (readsAffectedRows) {
			String affected = response.getValue("@affectedrows");
			
			if (PlatformUtil.isEmpty(affected)) {
				return;
			}
			
			affectedRows = PlatformUtil.toLong(affected, 0L);
		}
		
		context.emitRow();
	}
	
	/**
	 * Hook for subclasses; returning false drops the response before any row is emitted.
	 */
	protected boolean shouldContinue(ItemInfo response) throws CoreException {
		return true;
	}

	/**
	 * Builds an auditor on the connection's bulk rows manager and logs the query text, or a
	 * placeholder when there is no query. It then stores the auditor as the "bigqueryaudit"
	 * context attribute. 1000 is the fallback that toInt uses for AuditLimit.
	 */
	public static void logAudit(BigQueryConnection connection, ConnectionProperties context, ItemInfo params, QueryStatement query) throws CoreException {
		final String limitStr = params.getValue("AuditLimit");
		
        int limit = PlatformUtil.toInt(limitStr, 1000);
        
		final QueryAuditor auditor = new QueryAuditor(connection.getBulkRowsManager(), params.getValue("AuditMode"), limit);
		
		if (query == null) {
			auditor.log("QUERY UNKNOWN");
		} else {
			auditor.log(query.getText());
		}
		
		context.setAttribute("bigqueryaudit", auditor);
	}
	
	private void setOperation(String name, String kind) throws CoreException {
		BigQueryConnection lconnection = (BigQueryConnection) context.getAttribute("connection");
		// The arguments are passed to setOperation in reverse order (kind first, then name).
		lconnection.setOperation(kind, name);
	}
	
    public ConnectionProperties context;

    /**
     * Steps run in order: read the context, build params, choose a loader from Operation, fill
     * DatasetId from the connection, call onPrepare, then run the loader. A non-empty unknown
     * Operation throws. An empty Operation leaves command to onPrepare; if command is still null,
     * nothing runs and no bulk result is written.
     */
    @Override
    public void execute(ConnectionProperties context) throws CoreException {
    	this.context = context;
        connection = (BigQueryConnection)context.getAttribute("connection");
        connectionHandler.add(new ConnectionHandler(connection));
        query = (QueryStatement)context.getAttribute("query");
        parameters = (QueryParameters)context.getAttribute("parameters");
        // The "behavior" attribute must be present, or the unboxing fails.
        behavior = (int) context.getAttribute("behavior");



        params = prepareRequest(context, true);
        
        final String operation = PlatformUtil.nvl(params.getValue("Operation"), "");

        // Operation names are compared without regard to case. Every branch except the two
        // partition branches first fills the data and billing project ids from each other.
        if (operation.equalsIgnoreCase("googleauthGetOAuthAccessToken")) {
            applyDefaultProjects(params, null, null);
        	command = new OAuthAccessTokenLoader();
        	isUpdate = true;
        }
        
        else if (operation.equalsIgnoreCase("googleauthGetUserAuthorizationURL")) {
            applyDefaultProjects(params, null, null);
        	command = new UserAuthorizationUrlLoader();
        	isUpdate = true;
        }
        
        else if (operation.equalsIgnoreCase("googlebigqueryDatasetsList")) {
        	applyDefaultProjects(params, null, null);
        	command = new DatasetLister();
        	
        	// With no DataProjectId, the dataset listing runs once for each project that
        	// listProjects returns, each time with All set to "true". execute then returns, so
        	// onPrepare and the bulk result are skipped.
        	if (PlatformUtil.isEmpty(params.getValue("DataProjectId"))) {
	        	for (NamedItem project : listProjects(context, params)) {
	    			params.setValue("DataProjectId", project.name);
	    			params.setValue("All", "true");
	    			context.runLoader(command, params, this);
	    		}
	    		
	    		return;
        	}        	
        }
        
        else if (operation.equalsIgnoreCase("googlebigqueryProjectsList")) {
        	applyDefaultProjects(params, null, null);
        	command = new ProjectLister();
        }
        
        else if (operation.equalsIgnoreCase("googlebigqueryTablesList")) {
        	applyDefaultProjects(params, null, null);
        	command = new TableLister();
        }
        
        else if (operation.equalsIgnoreCase("googlebigqueryPartitionsList")) {
        	command = new PartitionLister();
        }
        
        else if (operation.equalsIgnoreCase("googlebigqueryPartitionsValues")) {
        	command = new PartitionValuesLoader();
        }
        
        else if (operation.equalsIgnoreCase("googlebigqueryTablesDelete")) {
        	applyDefaultProjects(params, null, null);
        	setOperation("DeleteTable", "ddl");
        	command = new TableDeleter();
        	isUpdate = true;
        }
        
        else if (operation.equalsIgnoreCase("googlebigqueryJobsInsert")) {
        	applyDefaultProjects(params, null, null);
        	setOperation("InsertJob", "insert");
        	command = new BigQueryInsertJob();
        	isUpdate = true;
        }
        
        else if (operation.equalsIgnoreCase("googlebigqueryJobsInsertLoad")) {
        	applyDefaultProjects(params, null, null);
        	setOperation("InsertLoadJob", "insert");
        	command = new BigQueryInsertLoadJob();
        	isUpdate = true;
        }
        
        else if (operation.equalsIgnoreCase("googlebigqueryJobsCancel")) {
        	applyDefaultProjects(params, null, null);
        	setOperation("CancelJob", "delete");
        	command = new BigQueryCancelJob();
        	isUpdate = true;
        }
        
        else if (operation.equalsIgnoreCase("googlebigqueryJobsGet")) {
        	applyDefaultProjects(params, null, null);
        	command = new BigQueryGetJob();
        	isUpdate = true;
        }
        
        else if (!operation.equals("")) {
        	throw ErrorFactory.create("GoogleBigQueryAdoCore",
					"The operation {0} has not been mapped.", new Object[] { operation });
        }
        
        action = PlatformUtil.nvl(params.getValue("Action"), "");
        
        // The connection's dataset is used only when the request has no DatasetId.
        if (PlatformUtil.isEmpty(params.getValue("DatasetId")) && !PlatformUtil.isEmpty(connection.getDatasetId())) {
        	params.setValue("DatasetId", connection.getDatasetId());
        }
        
        onPrepare(params);

        if (command == null) {
        	return;
        }
        
        boolean err = false;
        String errMsg = null;
        
        try {
        	context.runLoader(command, params, this);
        }
        
        catch (Exception e) {
        	// Results that are too large or too slow are rerun with NeedsLargeResultSet set
            if (PlatformUtil.getMessage(e).equals("403:Response too large to return. Consider setting allowLargeResults to true in your job configuration. For more information, see https://cloud.google.com/bigquery/troubleshooting-errors") || PlatformUtil.getMessage(e).contains("Query did not complete synchronously because it took too long to execute, please set Destination Table and rerun the query.")) {
            	// Region and JobId are copied only when an earlier error response supplied a
            	// region.
            	if (!PlatformUtil.isEmpty(lastRegion)) {
    				params.setValue("Region", lastRegion);
    	            params.setValue("JobId", lastJobId);
    			}
            	
            	// err stays false on this path, so in bulk mode a success row is written after the
            	// rerun returns.
            	params.setValue("NeedsLargeResultSet", "True");
            	context.invokeLoader(new BigQueryStatementExecutor(), params);
            } 
        	
        	else if (!bulkMode) {
        		if (e instanceof CoreException) {
        			throw (CoreException) e;
        		}
        		
        		throw new CoreException("GoogleBigQuery", "Could not execute query: " + PlatformUtil.getMessage(e), e);
        	}
        	
        	else {
        		err = true;
        		errMsg = PlatformUtil.getMessage(e);
        	}
        }
        
        if (bulkMode) {
        	writeBulkResult(err, errMsg);
        }
    }

    
    /**
     * Builds a request from the context: defaults if requested, the JSON error locations,
     * RequestConfigurator settings, and then an audit entry for the context's query. Each call
     * logs a new audit entry.
     */
    public static ItemInfo prepareRequest(ConnectionProperties context, boolean withDefaults) throws CoreException {
        ItemInfo params = context.createRequest();
        
        if (withDefaults) {
        	params.addDefaults(context.getDefaults());
        }
        
        PlatformUtil.setErrorPaths(params, errorMessagePaths, errorCodePaths);
        RequestConfigurator.configure(context, params);
        logAudit((BigQueryConnection) context.getAttribute("connection"), context, params, (QueryStatement)context.getAttribute("query"));

		return params;
	}
    
    /**
     * Fills whichever project id is empty from the other one, or from browser when both are empty.
     * DatasetId takes dataset only when DatasetId is empty. Example: data empty and billing "b"
     * give data "b"; data "d" and billing empty give billing "d". All three keys are written back,
     * so with both ids empty and browser null, both are set to null.
     */
    public static void applyDefaultProjects(ItemInfo params, String browser, String dataset) throws CoreException {
    	String dataProjectId = params.getValue("DataProjectId");
    	String billingProjectId = params.getValue("BillingProjectId");	
		String datasetId = params.getValue("DatasetId");	

		boolean noData = PlatformUtil.isEmpty(dataProjectId);
		boolean noBilling = PlatformUtil.isEmpty(billingProjectId);

    	if (noData) {
    		if (noBilling) {
        		dataProjectId = browser;
    		}
    		
    		else {
    			dataProjectId = billingProjectId;
    		}
    	}
    	
    	if (noBilling) {
    		if (noData) {
    			billingProjectId = browser;
    		}
    		
    		else {
    			billingProjectId = dataProjectId;
    		}
    	}

    	
    	if (PlatformUtil.isEmpty(datasetId) && !PlatformUtil.isEmpty(dataset)) {
    		datasetId = dataset;
    	}

    	params.setValue("DataProjectId", dataProjectId);
    	params.setValue("BillingProjectId", billingProjectId);
		params.setValue("DatasetId", datasetId);
    }
	
	/**
	 * Hook that runs after the loader is chosen and before it runs; subclasses may change params
	 * or set command here.
	 */
	protected void onPrepare(ItemInfo params) throws CoreException {
		
	}
    
    public MetadataLoader command;

	/**
	 * The loop checks only the clock, so the call returns once timeout milliseconds have passed,
	 * waiting on monitor 50 ms at a time. A timeout of zero or less returns at once.
	 */
	public static void waitFor(Object monitor, int timeout) throws CoreException {
		long timeoutDate = System.currentTimeMillis() + timeout;
		
	    while (System.currentTimeMillis() < timeoutDate) {
	    	PlatformUtil.waitOn(monitor, 50, true);
	    }
	}

	/**
	 * Clears the bulk rows manager, then adds one RESULTS row of six fields: success flag, code,
	 * message, detail, affected count, and an empty last field. Failure writes false, 400, the
	 * fixed text, errMsg and 0. Success writes true, 0, Success, CREATED and affectedRows as text.
	 */
	public void writeBulkResult(boolean err, String errMsg) throws CoreException {
		
		BulkRowsManager mgr = connection.getBulkRowsManager();
		
		try {
			mgr.clear();
		} catch (Exception e) {
			throw new CoreException("BulkRowsManager", PlatformUtil.getMessage(e), e);
		}
		
		Vector<String> data = new Vector<String>();
		
		if (err) {
			data.add("false");
			data.add("400");
			data.add("Batch DML insert failed");
			data.add(errMsg);
			data.add("0");
		} else {
			data.add("true");
			data.add("0");
			data.add("Success");
			data.add("CREATED");
			data.add("" + affectedRows);
		}
		
		data.add("");
		
		try {
			mgr.addRow(BulkRowsManager.RESULTS, data);
		} catch (Exception e) {
			throw new CoreException("BulkRowsManager", PlatformUtil.getMessage(e), e);
		}
		
	}
	
	/**
	 * Parses the BigQueryOptions property as comma-separated name=value pairs; for example,
	 * "gbqoA=1,gbqoB=2" gives two entries. A null split or an empty first entry gives an empty
	 * table. A pair that does not split into exactly two parts, or whose name lacks the gbqo
	 * prefix, throws. A repeated name keeps its later value.
	 */
	public static Hashtable<String, String> parseOptions(BigQueryConnection connection) throws CoreException {
		Hashtable<String, String> options = new Hashtable<String, String>();

		String s = connection.getProperty("BigQueryOptions");
		
		String[] pairs = PlatformUtil.split(s, ",");
		
		if (pairs == null)
			return options;
		
		if (PlatformUtil.isEmpty(pairs[0])) {
			return options;
		}
		
		for (String pair : pairs) {
			String[] item = PlatformUtil.split(pair, "=");
			if (item.length != 2 || !item[0].startsWith("gbqo")) {
				throw new CoreException("GoogleBigQueryConnection", "Invalid Option specified: " + pair);
			}
			
			options.put(item[0], item[1]);
		}
		
		return options;
	}

	/**
	 * params is changed in place: "all" remains set after the call, and PageToken is cleared, so
	 * a later listing made with params starts at its first page.
	 */
	static ArrayList<NamedItem> listProjects(ConnectionProperties context, ItemInfo params) throws CoreException {
		ArrayList<NamedItem> projects = new ArrayList<NamedItem>();
		
		String pageToken = null;
		String test = params.getValue("PerformConnectionTest");
		do {
			params.setValue("PageToken", pageToken);
			params.setValue("all", "false");
	
			ItemInfo[] pageProjects = context.fetchItems(new ProjectLister(), params);
			
			// The next-page token comes from the first item of each page. An empty page ends the
			// loop, and so does a set PerformConnectionTest, which limits the call to one page.
			if (pageProjects.length > 0 && PlatformUtil.isEmpty(test)) {
				pageToken = pageProjects[0].getValue("List_NextPageToken");
			}
			
			else {
				pageToken = null;
			}
			
			for (ItemInfo info: pageProjects) {
				projects.add(new NamedItem(info.getValue("ProjectReference_ProjectId"), info));
			}
		} while (!PlatformUtil.isEmpty(pageToken));
		
		params.setValue("PageToken", null);
		return projects;
	}

	/**
	 * Pages like listProjects and sets DataProjectId on every page. PageToken is not reset
	 * afterwards, so params keeps the token of the last page fetched.
	 */
	static ArrayList<NamedItem> listDatasets(ConnectionProperties context, ItemInfo params, String dataProjectId) throws CoreException {
		ArrayList<NamedItem> datasets = new ArrayList<NamedItem>();
		
		String pageToken = null;
		do {
			params.setValue("PageToken", pageToken);
			params.setValue("all", "false");
			params.setValue("DataProjectId", dataProjectId);
	
			ItemInfo[] pageDatasets = context.fetchItems(new DatasetLister(), params);
			
			if (pageDatasets.length > 0) {
				pageToken = pageDatasets[0].getValue("List_NextPageToken");
			}
			
			else {
				pageToken = null;
			}
			
			for (ItemInfo info: pageDatasets) {
				datasets.add(new NamedItem(info.getValue("datasetReference_datasetId"), info));
			}
		} while (!PlatformUtil.isEmpty(pageToken));
		
		return datasets;
	}

	/**
	 * Keeps the listed tables whose type matches, compared without regard to case: tablesOnly
	 * admits TABLE and EXTERNAL, and onlyViews admits VIEW. A VIEW with tablesOnly true and
	 * onlyViews false is dropped; with both flags false the result is empty.
	 */
	static ArrayList<NamedItem> listTables(ConnectionProperties context, ItemInfo params, String dataProjectId, String dataSetId, boolean tablesOnly, boolean onlyViews) throws CoreException {
		ArrayList<NamedItem> tables = new ArrayList<NamedItem>();
		
		String pageToken = null;
		do {		
			params.setValue("DataProjectID", dataProjectId);
			params.setValue("DatasetId", dataSetId);
			params.setValue("PageToken", pageToken);
	
			ItemInfo[] pageTables = context.fetchItems(new TableLister(), params);
			
			if (pageTables.length > 0) {
				pageToken = pageTables[0].getValue("List_NextPageToken");
			}
			
			else {
				pageToken = null;
			}
			
			for (ItemInfo info: pageTables) {
				boolean include = false;
				
				if (tablesOnly) {
					include = PlatformUtil.equalsIgnoreCase(info.getValue("type"), "TABLE") || PlatformUtil.equalsIgnoreCase(info.getValue("type"), "EXTERNAL");
				}
				
				if (!include && onlyViews) {
					include = PlatformUtil.equalsIgnoreCase(info.getValue("type"), "VIEW");
				}
				
				if (include) {
					tables.add(new NamedItem(info.getValue("tableReference_tableId"), info));
				}
			}
		} while (!PlatformUtil.isEmpty(pageToken));
		
		return tables;
	}

	/**
	 * Pages like listTables, with a Filter that limits the listing to procedures. The Filter value
	 * stays on params after the call.
	 */
	static ArrayList<NamedItem> listRoutines(ConnectionProperties context, ItemInfo params, String dataProjectId, String dataSetId) throws CoreException {
		ArrayList<NamedItem> routines = new ArrayList<NamedItem>();
		
		String pageToken = null;
		do {		
			params.setValue("DataProjectID", dataProjectId);
			params.setValue("DatasetId", dataSetId);
			params.setValue("PageToken", pageToken);
			params.setValue("Filter", "routineType:PROCEDURE");
	
			ItemInfo[] pageRoutines = context.fetchItems(new RoutineLister(), params);
			
			if (pageRoutines.length > 0) {
				pageToken = pageRoutines[0].getValue("List_NextPageToken");
			}
			
			else {
				pageToken = null;
			}
			
			for (ItemInfo info: pageRoutines) {
				routines.add(new NamedItem(info.getValue("routineReference_routineId"), info));
			}
		} while (!PlatformUtil.isEmpty(pageToken));
		
		return routines;
	}

	public static PrimaryKeyInfo buildPrimaryKeys(ItemInfo params) throws CoreException {
		PrimaryKeyInfo primaryKeys = new PrimaryKeyInfo(params.getValue("DataProjectId"), params.getValue("DatasetId"));
		
		primaryKeys.setIdentifiers(params.getValue("PrimaryKeyIdentifiers"));
		
		return primaryKeys;
	}

/**
 * Stores the derived key as iteratorid, which openRowIterator then uses as its state-store key. A
 * stored iterator replaces rowIterator; if none is stored, rowIterator stays as it was.
 */
protected void restoreIterator() throws CoreException {
	StateStore stateStore = (StateStore)context.getAttribute("statestore");
	
	String key = IteratorIds.create(context, params);
	params.setValue("iteratorid", key);
	
	IteratorState state = (IteratorState) stateStore.get(key);
	
	if (state != null) {
		rowIterator = state.iterator;
	}
}

/**
 * params must already hold iteratorid, which restoreIterator or releaseIterator sets, because the
 * new iterator is stored under it. Timeout defaults to 60 and StoragePageSize to 10000. The buffer
 * goes under the fixed key "rowbuffer", so one state store holds only one buffer.
 */
protected void openRowIterator(MetadataLoader requester) throws CoreException {
	rowIterator = context.openIterator(requester, params);

	rowIterator.setBatchSize(1);
	
	int timeout = PlatformUtil.toInt(params.getValue("Timeout"), 60);
	
	rowIterator.setTimeout(timeout);
	rowIterator.setMode(2);
	
	StateStore stateStore = (StateStore)context.getAttribute("statestore");
	
	IteratorState state = new IteratorState();
	state.iterator = rowIterator;
	
	stateStore.put(params.getValue("iteratorid"), state);
	
	int pageSize = PlatformUtil.toInt(params.getValue("StoragePageSize"), 10000);

	rowBuffer = new RowBuffer(pageSize, timeout);
	stateStore.put("rowbuffer", rowBuffer);
}

/**
 * Advances the iterator once, moves every row of the stored buffer onto the context's row queue,
 * and clears the buffer. pageRow counts on from startRow: startRow 100 with 3 rows gives the token
 * "storage|<stream>|103". When there is no next row, nothing is queued and no token is set.
 */
protected void flushRowBuffer(String streamName, long startRow) throws CoreException {
	StateStore stateStore = (StateStore)context.getAttribute("statestore");
	
	RowBuffer buffer = (RowBuffer) stateStore.get("rowbuffer");
	
	long pageRow = startRow;
	
	BufferedRow buffRow;
	
	final RowQueue queue = context.getRowQueue();

	if (rowIterator.hasNext()) {
		try {
			rowIterator.next();
		} catch (IteratorException e) {
			releaseIterator();
			throw e;
		}
					
		final HashMap schema = buffer.columns;
		final ArrayList rows = buffer.getRows();
		
		for (int i = 0; i < rows.size(); i++) {
			++pageRow;
			
			buffRow = new BufferedRow(false, schema, (Vector) rows.get(i), null);
			RowChange change = new RowChange(null, buffRow);
 			
			queue.add(change);
		}
		
		buffer.clear();

		final String token = "storage|" + streamName + "|" + (pageRow);
		((PageProvider)context.getAttribute("PAGEPROVIDER")).setNextPageToken(token);
	}
}

/**
 * Closes the iterator but leaves its state-store entries; releaseIterator removes those.
 */
protected void finish() throws CoreException {
	rowIterator.close();
}

/**
 * Recomputes the same key as restoreIterator. Close errors are ignored, so both state-store
 * entries are still removed.
 */
protected void releaseIterator() throws CoreException {
	StateStore stateStore = (StateStore) context.getAttribute("statestore");
	
	String key = IteratorIds.create(context, params);
	params.setValue("iteratorid", key);
	
	IteratorState state = (IteratorState)stateStore.get(key);
	
	if(state != null) {
		try {
			state.iterator.close();
		} catch (Exception e) {}
	}
	
	stateStore.remove(key);
	stateStore.remove("rowbuffer");
}

/**
 * Reads tokens written by flushRowBuffer, which must split on '|' into exactly three parts. For
 * example, "storage|s1|103" sets stream s1 and StartingRow 103, and a non-numeric row count
 * becomes 0. The iterator is reopened before the flush, so the next token continues counting from
 * startRow.
 */
protected void resumeFromPageToken(String pageToken) throws CoreException {
	String[] parts = PlatformUtil.tokenize(pageToken, '|');
	
	if (parts.length != 3) {
		throw new CoreException("GoogleBigQuery", "Invalid Storage API page token: " + pageToken);
	}
	
	long startRow = PlatformUtil.toLong(parts[2], 0L);

	params.setValue("StorageStreamName", parts[1]);
	params.setValue("StartingRow", "" + startRow);
	
	openRowIterator(new RowBatchSink());
	flushRowBuffer(parts[1], startRow);
}

/**
 * For each argument in order, writes its name, data type, mode (empty when unset) and position i.
 * It then writes one SchemaArray# value for each semicolon-separated array ancestor, so "a;b" adds
 * two.
 */
protected void addSchemaParameters(Argument[] schemas) throws CoreException {
	for (int i = 0; i < schemas.length; i++) {
		Argument arg = schemas[i];
		
		params.setValue("SchemaColumnName#", arg.getName());
		params.setValue("SchemaType#", arg.getAttribute(dataTypeAttr));
		params.setValue("SchemaMode#", PlatformUtil.nvl(arg.getAttribute(modeAttr), ""));
		params.setValue("SchemaIndex#", PlatformUtil.intToString(i));
		
		String arrayAncestors = arg.getAttribute(arrayAncestorsAttr);
		
		if (!PlatformUtil.isEmpty(arrayAncestors)) {
			final String[] ancestors = PlatformUtil.split(arrayAncestors, ";");
			
			for (String s : ancestors) {
				params.setValue("SchemaArray#", s);
			}
		}
	}
}

	
	
}
