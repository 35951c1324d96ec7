/*
 * Parses streamed BigQuery REST responses into column metadata and rows. HTTP callbacks pass the
 * response bytes to a UTF-8 decoder, whose text feeds an event-driven JSON parser; the element
 * callbacks build a SchemaNode tree from nested fields arrays, record job ids and page tokens, and
 * hand the rows array to a RowReader. Column metadata is committed through queryContext, and
 * columnIndexes maps each lower-case column name to its position for the reader. initialize must
 * run before any data arrives, and finishParsing after the last byte. Errors raised inside
 * callbacks are kept in pendingError rather than thrown, and static helpers cover table names,
 * type mapping, and job posting and polling.
 */
package DalbeNia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class BigQueryResultHandler implements JsonEventListener, HttpEventListener, DecodedTextListener
{
    /**
     * Connection value names; all but TableId are checked by the require methods below, which fail
     * on an empty value.
     */
    public static final String DATA_PROJECT_ID_KEY      = "DataProjectId";
    public static final String BILLING_PROJECT_ID_KEY   = "BillingProjectId";
    public static final String DATASET_ID_KEY           = "DatasetId";
    public static final String TABLE_ID_KEY             = "TableId";
    public static final String OAUTH_ACCESS_TOKEN_KEY   = "OAuthAccessToken";

    /**
     * Name parts that unmapColumnName turns back into BigQuery names, though its checks use the
     * same literals directly.
     */
    public static final String PARTITION_DATE_SUFFIX = "_cdata_PartitionDate";
    public static final String PARTITION_TIME_SUFFIX = "_cdata_PartitionTime";
    public static final String CDATA_PREFIX          = "_cdata_";

    /**
     * The accepted UnnestArrays settings, which initialize matches in lower case.
     */
    public static final String NONE_VALUE = "none";
    public static final String DATA_VALUE = "data";
    public static final String METADATA_VALUE = "metadata";

    /**
     * Codes returned by bigQueryTypeCode, where TYPE_UNKNOWN covers every other type name.
     */
    public static final int TYPE_UNKNOWN    = 0;
    public static final int TYPE_TIMESTAMP  = 1;
    public static final int TYPE_DATE       = 2;
    public static final int TYPE_TIME       = 3;
    public static final int TYPE_DATETIME   = 4;
    public static final int TYPE_NUMERIC    = 5;
    public static final int TYPE_BIGNUMERIC = 6;

    /**
     * One offset in three units: 719162 days × 86400 = 62135596800 seconds, and that × 1000000 =
     * 62135596800000000 micros.
     */
    public static final long EPOCH_OFFSET_MICROS  = 62135596800000000L;
    public static final long EPOCH_OFFSET_SECONDS = 62135596800L;
    public static final long EPOCH_OFFSET_DAYS    = 719162L;
    /**
     * A tick is 1/10000000 second, so a day is 86400 × 10000000 = 864000000000 ticks, a milli is
     * 10000 ticks and a micro is 10.
     */
    public static final long TICKS_PER_DAY        = 864000000000L;
    public static final long TICKS_PER_MICRO      = 10L;
    public static final long TICKS_PER_MILLI      = 10000L;
    public static final long TICKS_PER_SECOND     = 10000000L;
    public static final long MICROS_PER_SECOND    = 1000000L;
    public static final int  SECONDS_PER_DAY      = 86400;
    public static final String UNSUPPORTED_STORAGE_FORMAT_MESSAGE = "the table has a storage format that is not supported";
    protected static final String PROJECTS_BASE_URL = "https://www.googleapis.com/bigquery/v2/projects/";
    /**
     * 6 × 3600 × 1000 = 21600000.
     */
    protected static final int SIX_HOURS_MILLIS = 21600000;

    // Splits a qualified table name into project, dataset and table ids.
    public static String[] splitTableName(String dataProjectId, String datasetId, String tableId, boolean useAlternateFormat) throws CoreException
    {
        // Starts from the given ids, and only the ids named inside tableId are replaced, so an
        // unqualified tableId returns the inputs unchanged.
        String[] ids = new String[] {dataProjectId, datasetId, tableId};
        // Alternate form 'project:dataset.table': the colon split sets the project, then the dot
        // split sets the dataset; 'p:d.t' gives {p, d, t}, while 'd.t' keeps dataProjectId.
        if(useAlternateFormat) {
            if(ids[2].contains(":")) {
                String[] parts = StringUtil.split(ids[2], ":");
                ids[0] = parts[0];
                ids[2] = parts[1];
            }
            if(ids[2].contains(".")) {
                String[] parts = StringUtil.split(ids[2], ".");
                ids[1] = parts[0];
                ids[2] = parts[1];
            }
        } else {
            // Default form: two dotted parts are dataset.table and three are
            // project.dataset.table; 'p.d.t' gives {p, d, t}, while 'a.b.c.d' throws.
            if(ids[2].contains(".")) {
                String[] parts = StringUtil.split(ids[2], ".");
                if (parts.length == 2) {
                    ids[1] = parts[0];
                    ids[2] = parts[1];
                } else if (parts.length == 3) {
                    ids[0] = parts[0];
                    ids[1] = parts[1];
                    ids[2] = parts[2];
                } else {
                    throw new CoreException("BigQuery", "Invalid table name " + ids[2] + ".");
                }
            }
        }
        return ids;
    }

    /**
     * Each require method throws when its connection value is empty, so a request is never built
     * without it.
     */
    protected void requireOAuthToken() throws CoreException
    {
        if (StringUtil.isEmpty(queryContext.getValue(BigQueryResultHandler.OAUTH_ACCESS_TOKEN_KEY))) {
            throw ErrorFactory.create("GoogleBigQueryCore", "Cannot execute this action without an OAuthAccessToken", new Object[0]);
        }
    }

    protected void requireDataProjectId() throws CoreException
    {
        if (StringUtil.isEmpty(queryContext.getValue(BigQueryResultHandler.DATA_PROJECT_ID_KEY))) {
            throw ErrorFactory.create("GoogleBigQueryCore", "DataProjectId must either be set in the connection or specified as the catalog of the table.", new Object[0]);
        }
    }

    protected void requireBillingProjectId() throws CoreException
    {
        if (StringUtil.isEmpty(queryContext.getValue(BigQueryResultHandler.BILLING_PROJECT_ID_KEY))) {
            throw ErrorFactory.create("GoogleBigQueryCore", "ProjectId must either be set in the connection or specified as the catalog of the table.", new Object[0]);
        }
    }

    protected void requireDatasetId() throws CoreException
    {
        if (StringUtil.isEmpty(queryContext.getValue(BigQueryResultHandler.DATASET_ID_KEY))) {
            throw ErrorFactory.create("GoogleBigQueryCore", "DatasetId must either be set in the connection or specified as the schema of the table.", new Object[0]);
        }
    }

    /**
     * Adds a defaultDataset object holding projectId and datasetId to the request body being
     * built.
     */
    protected void appendDefaultDataset(String projectId, String datasetId, JsonBuilder jsonBody)
    {
        jsonBody.property("defaultDataset")
                .startObject()
                .property("projectId").value(projectId)
                .property("datasetId").value(datasetId)
                .endObject();
    }

    /**
     * Adds a destinationTable object naming project, dataset and table to the request body being
     * built.
     */
    protected void appendDestinationTable(String projectId, String datasetId, String tableId, JsonBuilder jsonBody)
    {
        jsonBody.property("destinationTable")
                .startObject()
                .property("projectId").value(projectId)
                .property("datasetId").value(datasetId)
                .property("tableId").value(tableId)
                .endObject();
    }

    /**
     * Posts the job the connection carries and closes it; the job returned, flattened, with its
     * JobId and Region.
     */
    protected ItemInfo postJob(RestConnection connection) throws CoreException
    {
        ResultCache job = new ResultCache(null);
        Hashtable aliases = new Hashtable();
        // The aliases rename the jobReference paths to the JobId and Region columns that
        // waitForJob reads back.
        aliases.put("/json/jobReference/jobId", "JobId");
        aliases.put("/json/jobReference/location", "Region");
        try {
            job.load(new RestClient().send(connection, "POST"), aliases, "/json", true);
        } finally {
            // Closing in finally releases the connection even when sending or loading throws.
            connection.close();
        }
        // Only the first flattened row is returned.
        return job.getRows().get(0);
    }

    /**
     * Gets the job every PollingInterval seconds until it is DONE; its last state.
     */
    protected ItemInfo waitForJob(ItemInfo row) throws CoreException
    {
        // The status request reuses the connection settings plus this job's JobId and Region.
        ItemInfo params = ConnectionFactory.wrapConnection(queryContext.getItemInfo());
        params.set("JobId", row.get("JobId"));
        params.set("Region", row.get("Region"));
        // PollingInterval is in seconds and defaults to 1: '5' gives 5000 ms between polls.
        int pollingInterval = StringUtil.parseInt(queryContext.getProperty("PollingInterval"), 1) * 1000;
        // A row that is already DONE returns at once without polling; each pass waits, then
        // replaces row with the first row from JobStatusCommand.
        while (!StringUtil.equalsIgnoreCase(row.get("status_state"), "DONE")) {
            BigQueryCommand.waitFor(this, pollingInterval);
            row = queryContext.execute(new JobStatusCommand(), params)[0];
        }
        return row;
    }

    /**
     * Connection context that supplies settings and receives the committed column items.
     */
    protected ConnectionProperties queryContext;
    protected String projectId;
    protected String jobId;
    protected String location;
    protected boolean flattenObjects;
    /**
     * Set from UnnestArrays: unnestArrays is on for any value but none, and unnestArraysAsData is
     * on only for data.
     */
    protected boolean unnestArraysAsData, unnestArrays;
    /**
     * When set, addColumn builds new items and keeps them in deferredColumns instead of committing
     * them; they are committed when rows begin or in finishParsing.
     */
    protected boolean deferColumns = false;
    protected ArrayList<ItemInfo> deferredColumns = null;
    protected boolean auditEnabled = false;
    private String contentType = "json";
    /**
     * With addingColumns false, addColumn records only the column index; columnsReady stops
     * ensureColumns from emitting metadata twice.
     */
    protected boolean addingColumns = true, columnsReady = false;
    /**
     * Maps an alias to its override string, whose format addColumn parses; keyColumns is used as a
     * set of key names.
     */
    protected HashMap<String, String> typeOverrides = new HashMap<String, String>();
    protected HashMap<String, String> keyColumns = new HashMap<String, String>();
    /**
     * Output-order names from ColumnKeyIndex, which addColumn addresses by column index.
     */
    protected String[] originalColumnNames;
    /**
     * Real names for generated _cdata_N aliases, addressed by N.
     */
    protected String[] mappedAliases;
    /**
     * Current node while the schema is parsed: it moves down into a record and back up at each
     * field's end.
     */
    protected SchemaNode schemaTree;
    protected RowReader rowReader;
    protected boolean readingRows;
    /**
     * A readLimit of -1 means no row limit.
     */
    protected int rowPosition, readLimit = -1;
    /**
     * Name, type and mode of the field being parsed, held until that field is added to schemaTree.
     */
    protected String pendingColumnName, pendingColumnType, pendingColumnMode;
    /**
     * An empty token means there is no further page.
     */
    public String pageToken = "";
    private JsonEventParser eventParser;
    private ByteTextDecoder byteDecoder;
    /**
     * Last scalar value seen, unquoted, which onEndElement reads when its key closes.
     */
    public String currentText;
    public StringBuilder textBuffer = new StringBuilder();
    boolean queryPassthrough = false;
    boolean supportNativeDataType = false;
    /**
     * Callbacks cannot throw CoreException, so failures are kept here and later parser events are
     * skipped while it is set.
     */
    protected CoreException pendingError = null;
    protected AuditLog auditLogger;

    protected void readConnectionOptions() throws CoreException
    {
        // Empty key column names are skipped, and a later override for the same alias replaces an
        // earlier one.
        this.queryPassthrough = StringUtil.toBoolean(this.queryContext.getValue("QueryPassthrough"), false);
        int keyColumnCount = this.queryContext.getCount("KeyColumns");
        for (int i = 0; i < keyColumnCount; ++i) {
            String keyColumnName = this.queryContext.getIndexedValue("KeyColumns", i);
            if (!StringUtil.isEmpty(keyColumnName)) {
                this.keyColumns.put(keyColumnName, keyColumnName);
            }
        }
        this.mappedAliases = new String[this.queryContext.getCount("MappedAliases")];
        for (int i = 0; i < this.mappedAliases.length; ++i) {
            this.mappedAliases[i] = this.queryContext.getIndexedValue("MappedAliases", i);
        }
        int typeOverrideCount = this.queryContext.getCount("TypeOverrideAlias");
        for (int i = 0; i < typeOverrideCount; ++i) {
            // TypeOverrideAlias and TypeOverrideType are paired by index.
            this.typeOverrides.put(this.queryContext.getIndexedValue("TypeOverrideAlias", i), this.queryContext.getIndexedValue("TypeOverrideType", i));
        }
        this.supportNativeDataType = StringUtil.toBoolean(this.queryContext.getValue("SupportNativeDataType"), false);
    }

    // Turns generated aliases and partition pseudo-column names back into the names BigQuery uses.
    protected String unmapColumnName(String col)
    {
        // With passthrough, names are used exactly as given.
        if (this.queryPassthrough) {
            return col;
        }
        // Suffix checks come before the prefix check: 'ts_cdata_PartitionTime' gives
        // 'ts_PARTITIONTIME'.
        if (col.endsWith("_cdata_PartitionTime")) {
            String fullName = col.substring(0, col.lastIndexOf("_cdata_PartitionTime"));
            return fullName + "_PARTITIONTIME";
        }
        if (col.endsWith("_cdata_PartitionDate")) {
            String fullName = col.substring(0, col.lastIndexOf("_cdata_PartitionDate"));
            return fullName + "_PARTITIONDATE";
        }
        // '_cdata_2' gives mappedAliases[2]; a CoreException from the conversion is kept in
        // pendingError and null is returned.
        if (col.startsWith("_cdata_")) {
            String aliasIndex = col.substring("_cdata_".length());
            try {
                return this.mappedAliases[StringUtil.toInt(aliasIndex, -1)];
            }
            catch (CoreException ex) {
                this.pendingError = ex;
                return null;
            }
        }
        // A nested alias keeps its parent path: 'rec._cdata_0' gives 'rec.' plus mappedAliases[0].
        if (col.contains("._cdata_")) {
            int aliasIndexPos = col.indexOf("._cdata_");
            String fullName = col.substring(0, aliasIndexPos);
            String subName = col.substring(aliasIndexPos + "._cdata_".length());
            try {
                return fullName + "." + this.mappedAliases[StringUtil.toInt(subName, -1)];
            }
            catch (CoreException ex) {
                this.pendingError = ex;
                return null;
            }
        }
        return col;
    }

    protected void registerSchemaColumns() throws CoreException
    {
        // Adds each configured schema column under the root, so the tree exists before any schema
        // arrives in the response.
        for (int i = 0; i < this.queryContext.getCount("SchemaColumnName"); ++i) {
            this.schemaTree.addChild(this.queryContext.getIndexedValue("SchemaColumnName", i), this.queryContext.getIndexedValue("SchemaType", i), this.queryContext.getIndexedValue("SchemaMode", i));
        }
    }

    protected void buildColumnOrder() throws CoreException
    {
        int resultIndex = 0;
        int[] keyColumns = new int[this.queryContext.getCount("SchemaColumnName")];
        // Maps each schema name to its position in the SchemaColumnName list.
        HashMap<String, Integer> columnNames = new HashMap<String, Integer>();
        for (int i = 0; i < this.queryContext.getCount("SchemaColumnName"); ++i) {
            columnNames.put(this.queryContext.getIndexedValue("SchemaColumnName", i), i);
        }
        // ColumnKeyIndex lists the requested names, possibly as aliases, and each is unmapped and
        // looked up to get its schema position; for schema [a, b, c] and 'c,a,b' the order is [2,
        // 0, 1].
        String[] columnNamesAry = StringUtil.splitByChar(this.queryContext.getValue("ColumnKeyIndex"), ',');
        for (int x = 0, len = columnNamesAry.length; x < len; x++) {
            keyColumns[resultIndex] = columnNames.get(this.unmapColumnName(columnNamesAry[x]));
            ++resultIndex;
        }
        // Columns are emitted in the requested order, and addColumn numbers them 0, 1, 2 as it
        // goes.
        for (int column : keyColumns) {
            this.addColumn(this.queryContext.getIndexedValue("SchemaColumnName", column), this.queryContext.getIndexedValue("SchemaType", column), this.queryContext.getIndexedValue("SchemaMode", column));
        }
        this.columnsReady = true;
        // The map is then rebuilt in schema order, so in the example a maps to 0, b to 1 and c to
        // 2, whatever the output order.
        this.columnIndexes.clear();
        for (int i = 0; i < this.queryContext.getCount("SchemaColumnName"); ++i) {
            this.columnIndexes.put(this.unmapColumnName(this.queryContext.getIndexedValue("SchemaColumnName", i)).toLowerCase(), this.columnIndexes.size());
        }
        // Errors kept by unmapColumnName surface here, once the order is built.
        if (this.pendingError != null) {
            throw this.pendingError;
        }
    }

    protected void ensureColumns()
    {
        // Unnamed nodes are skipped and the walk stops at the first kept error; a schema with no
        // named columns gets one nullable STRING placeholder column.
        boolean needDummy = true;
        for (SchemaNode colDef = this.schemaTree.firstChild(); colDef != null && this.pendingError == null; colDef = colDef.next()) {
            if (colDef.getName() == null) {
                continue;
            }
            needDummy = false;
            this.addColumn(colDef.getName(), colDef.getType(), colDef.getMode());
        }
        if (needDummy) {
            this.addColumn("no_columns_dummy", "STRING", "NULLABLE");
        }
        this.columnsReady = true;
    }

    private void handleJobIncomplete()
    {
        // Commits one non-schema item flagged as an error that carries Region and JobId, so the
        // job can be found later; a failing commit is ignored.
        this.queryContext.currentItem().setSchema(false);
        try {
            this.queryContext.setValue("@iserror", "true");
            this.queryContext.setValue("Region", this.location);
            this.queryContext.setValue("JobId", this.jobId);
            this.queryContext.commitItem();
        }
        catch (CoreException ex) {}
        // columnsReady stops later column emission, and the kept error makes the parser handlers
        // ignore the rest of the response.
        this.columnsReady = true;
        this.pendingError = ErrorFactory.create("GoogleBigQueryCore", "Query did not complete synchronously because it took too long to execute, please set Destination Table and rerun the query.", new Object[0]);
    }

    @Override
    public void onDecodedText(char[] chars, int offset, int count) throws Exception
    {
        // Each decoded chunk is parsed at once, so JSON events fire while the body is still
        // arriving.
        this.eventParser.input(chars, offset, count);
        this.eventParser.parse();
    }

    @Override
    public void onConnected(int statusCode, String description) {
    }

    @Override
    public void onConnectionStatus(String connectionEvent, int statusCode, String description) {
    }

    @Override
    public void onEndTransfer(int direction) {
    }

    @Override
    public void onError(int errorCode, String description) {
    }

    @Override
    public void onDisconnected(int statusCode, String description) {
        // Status 0 is treated as a normal close, and an error that is already kept wins over this
        // one.
        if (statusCode == 0) {
            return;
        }
        if (this.pendingError != null) {
            return;
        }
        this.pendingError = new CoreException(statusCode + "", description);
    }

    @Override
    public void onHeader(String field, String value) {
        if (StringUtil.equalsIgnoreCase(field, "Content-type")) {
            // Any JSON content type, such as 'application/json; charset=UTF-8', becomes 'json' so
            // that onTransfer's check passes; other types are kept verbatim for its error message.
            if (value.contains("json")) {
                this.contentType = "json";
            }
            else {
                this.contentType = value;
            }
        }
    }

    @Override
    public void onLog(int logLevel, String message, String logType) {
    }

    @Override
    public void onRedirect(String location, boolean[] accept) {
    }

    @Override
    public void onSslServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept) {
    }

    @Override
    public void onSslStatus(String message) {
    }

    @Override
    public void onSetCookie(String name, String value, String expires, String domain, String path, boolean secure) {
    }

    @Override
    public void onStartTransfer(int direction) {
    }

    @Override
    public void onStatus(String httpVersion, int statusCode, String description) {
    }

    @Override
    public void onTransfer(int direction, byte[] data, int offset, int length) {
        // Only direction 1 is decoded, and nothing is decoded after an error has been kept.
        if (direction != 1) {
            return;
        }
        if (this.pendingError != null) {
            return;
        }
        // A non-JSON body is rejected before decoding, and the error names its content type.
        if (!this.contentType.equals("json")) {
            this.pendingError = CodedErrorFactory.create("500", "Invalid JSON markup. Expected json, but instead found [{0}].", new Object[]{this.contentType});
            return;
        }
        try {
            this.byteDecoder.decode(data, offset, length);
        }
        catch (CoreException ex2) {
            this.pendingError = ex2;
        }
        catch (Exception ex) {
            this.pendingError = new CoreException("", "Error decoding text: " + StringUtil.errorMessage(ex), ex);
        }
    }

    public void finishParsing() throws CoreException {
        try {
            // Flushing pushes any bytes the decoder still holds through the parser before the row
            // reader finishes.
            this.byteDecoder.flush();
        }
        catch (CoreException ex2) {
            throw ex2;
        }
        catch (Exception ex) {
            throw new CoreException("", "Error decoding text: " + StringUtil.errorMessage(ex), ex);
        }
        if (this.rowReader != null) {
            this.rowReader.finish();
        }
        // If no rows array arrived, the columns were never emitted, so they are emitted here and
        // any deferred items are committed.
        if (!this.columnsReady) {
            this.ensureColumns();
            if (this.deferredColumns != null) {
                for (final ItemInfo def : this.deferredColumns) {
                   this.queryContext.currentItem().copyFrom(def);
                   this.queryContext.commitItem();
                }
            }
        }
    }

    public static int bigQueryTypeCode(String type)
    {
        // Matching is exact and case-sensitive, so 'timestamp' in lower case gives TYPE_UNKNOWN.
        if (type.equals("TIMESTAMP")) {
            return TYPE_TIMESTAMP;
        }
        if (type.equals("TIME")) {
            return TYPE_TIME;
        }
        if (type.equals("DATE")) {
            return TYPE_DATE;
        }
        if (type.equals("DATETIME")) {
            return TYPE_DATETIME;
        }
        if (type.equals("NUMERIC")) {
            return TYPE_NUMERIC;
        }
        if (type.equals("BIGNUMERIC")) {
            return TYPE_BIGNUMERIC;
        }
        return TYPE_UNKNOWN;
    }

    public static String toSqlTypeName(String type, String mode)
    {
        // A null type counts as STRING; legacy names map to standard ones and other names pass
        // through: ('INTEGER', 'REPEATED') gives 'ARRAY<INT64>', and ('RECORD', 'NULLABLE') gives
        // 'RECORD'.
        String rawType = StringUtil.coalesce(type, "STRING");
        String newType;
        if (rawType.equals("INTEGER")) {
            newType = "INT64";
        } else if (rawType.equals("FLOAT") || rawType.equals("DOUBLE")) {
            newType = "FLOAT64";
        } else if (rawType.equals("BOOLEAN")) {
            newType = "BOOL";
        } else {
            newType = rawType;
        }
        if (StringUtil.equalsIgnoreCase(mode, "REPEATED")) {
            newType = "ARRAY<" + newType + ">";
        }
        return newType;
    }

    public static void applyColumnType(ItemInfo target, String type, String mode, boolean unnestArraysAsData) throws CoreException
    {
        // Type names match in any case and in both legacy and standard spellings, and any unlisted
        // type throws.
        String lcType = type.toLowerCase();
        // Repeated columns become strings unless arrays are unnested as data, in which case the
        // element type applies.
        if(mode.equalsIgnoreCase("repeated") && !unnestArraysAsData) {
            target.set("DataTypeName", "string");
        } else if(lcType.equals("string")) {
            target.set("DataTypeName", "string");
        } else if(lcType.equals("integer") || lcType.equals("int64")) {
            target.set("DataTypeName", "long");
        } else if(lcType.equals("float") || lcType.equals("float64") ) {
            target.set("DataTypeName", "double");
        } else if(lcType.equals("boolean") || lcType.equals("bool")) {
            target.set("DataTypeName", "boolean");
        } else if(lcType.equals("timestamp")) {
            target.set("DataTypeName", "datetime");
            target.set("Scale", "3");
            target.set("other:timestamp", "True");
        } else if(lcType.equals("date")) {
            target.set("DataTypeName", "date");
        } else if(lcType.equals("time")) {
            target.set("Scale", "3");
            target.set("DataTypeName", "time");
        } else if(lcType.equals("datetime")) {
            target.set("DataTypeName", "datetime");
            target.set("Scale", "3");
        } else if(lcType.equals("numeric")) {
            // NUMERIC maps to decimal(38, 9) and BIGNUMERIC to decimal(76, 38).
            target.set("DataTypeName", "decimal");
            target.set("Precision", "38") ;
            target.set("Scale", "9");
        } else if(lcType.equals("bignumeric")) {
            target.set("DataTypeName", "decimal");
            target.set("Precision", "76");
            target.set("Scale", "38");
        } else if(lcType.equals("bytes")) {
            target.set("DataTypeName", "binary-base64");
        } else if(lcType.equals("geography")) {
            target.set("DataTypeName", "string");
        } else if(lcType.equals("struct") || lcType.equals("record") || lcType.equals("array")) {
            target.set("DataTypeName", "string");
        } else {
            throw ErrorFactory.create("GoogleBigQueryAdoOps.SysTableColumns", "Invalid data type '{0}' found in Google BigQuery response.", new Object[]{lcType});
        }
    }

    protected void addColumn(String colName, String type, String mode)
    {
        // Columns are numbered in the order they are added, taken from the current size of
        // columnIndexes.
        int index = this.columnIndexes.size();
        if (this.addingColumns) {
            ItemInfo col;
            // Deferred columns get fresh items; otherwise the current item is filled and
            // committed.
            if (this.deferColumns) {
                col = queryContext.newItem();
            } else {
                col = queryContext.currentItem();
            }
            // The reported name comes from originalColumnNames at this index when present, while
            // key and override lookups use colName.
            String originalName = this.originalColumnNames == null ? colName : this.originalColumnNames[index];
            try {
                col.set("ColumnName", unmapColumnName(originalName));
                col.set("TableName", queryContext.getValue("Table"));
                if (keyColumns.containsKey(colName)) {
                    col.set("IsKey", "true");
                }
                else {
                    col.set("IsKey", "false");
                }
                col.set("other:mode", mode);
                col.set("other:dataType", type);
                // The SystemDataType from toSqlTypeName is written first, so an override's system
                // type can replace it.
                if (supportNativeDataType) {
                    col.set("SystemDataType", toSqlTypeName(type, mode));
                }
                if (typeOverrides.containsKey(colName)) {
                    // An override is "DataTypeName" or "DataTypeName:SystemDataType".
                    String typeOverride = typeOverrides.get(colName);
                    String dataTypeName;
                    String systemTypeName = null;
                    int sysTypeAt = typeOverride.indexOf(':');
                    if (sysTypeAt == -1) {
                        dataTypeName = typeOverride;
                    }
                    else {
                        dataTypeName = typeOverride.substring(0, sysTypeAt);
                        systemTypeName = typeOverride.substring(sysTypeAt + 1);
                    }
                    // Empty parts are skipped: 'decimal' alone keeps the derived SystemDataType,
                    // while ':INT64' sets only SystemDataType and leaves DataTypeName unset.
                    if (!StringUtil.isEmpty(systemTypeName) && supportNativeDataType) {
                        col.set("SystemDataType", systemTypeName);
                    }
                    if (!StringUtil.isEmpty(dataTypeName)) {
                        col.set("DataTypeName", dataTypeName);
                        String upperTypeName = dataTypeName.toUpperCase();
                        // Decimal overrides take precision and scale from the source type, so a
                        // BIGNUMERIC column overridden to 'decimal' gets 76 and 38.
                        if (upperTypeName.equals("DECIMAL")) {
                            if (StringUtil.equalsIgnoreCase(type, "bignumeric")) {
                                col.set("Precision", "76");
                                col.set("Scale", "38");
                            }
                            else {
                                col.set("Precision", "38");
                                col.set("Scale", "9");
                            }
                        }
                        else if (upperTypeName.equals("DATETIME") || upperTypeName.equals("TIMESTAMP")) {
                            col.set("Scale", "3");
                        }
                        else if (upperTypeName.equals("TIME")) {
                            col.set("Scale", "3");
                        }
                        else if(upperTypeName.equals("NUMERIC")) {
                            if (StringUtil.equalsIgnoreCase(type, "bignumeric")) {
                                col.set("Precision", "76");
                                col.set("Scale", "38");
                            } else {
                                col.set("Precision", "38");
                                col.set("Scale", "9");
                            }
                        }
                    }
                }
                else {
                    applyColumnType(col, type, mode, this.unnestArraysAsData);
                }
                if (mode.equalsIgnoreCase("Required")) {
                    col.set("Required", "true");
                }
                else {
                    col.set("Required", "false");
                }

                col.set("IsReadOnly", "false");
                col.set("Description", "This is a generated column, no description is available.");
                col.set("@isschema", "true");
                // Deferred items are collected for a later commit instead of being committed now.
                if (this.deferColumns) {
                   if (this.deferredColumns == null) {
                      deferredColumns = new ArrayList<ItemInfo>();
                   }
                   this.deferredColumns.add(col);
                }
                else {
                   this.queryContext.commitItem();
                }
            }
            catch (Exception ex) {
                // Any failure is kept in pendingError, and the index is still recorded below.
                this.pendingError = new CoreException("BigQueryOpsBigQueryCore", StringUtil.errorMessage(ex));
            }
        }
        // The index is keyed by the unmapped lower-case name, so 'ts_cdata_PartitionTime' is found
        // as 'ts_partitiontime'.
        String colNameLC = this.unmapColumnName(this.originalColumnNames == null ? colName : this.originalColumnNames[index]).toLowerCase();
        this.columnIndexes.put(colNameLC, index);
    }

    public void initialize() throws CoreException
    {
        // Uses this handler as the JSON listener, with auditing off and the column order taken
        // from ColumnKeyIndex.
        initialize(this, false, true);
    }

    public void initialize(Object target, boolean auditEnabled, boolean originalColumns) throws CoreException
    {
        // Read from the 'bigqueryaudit' object and used only when auditEnabled is true.
        this.auditLogger = (AuditLog)this.queryContext.getObject("bigqueryaudit");
        this.auditEnabled = auditEnabled;
        this.flattenObjects = StringUtil.toBoolean(this.queryContext.getValue("FlattenObjects"), true);
        // A missing UnnestArrays counts as none; 'metadata', like any value other than none or
        // data, turns unnestArrays on but leaves unnestArraysAsData off.
        String unnestArraysStr = StringUtil.coalesce(this.queryContext.getValue("UnnestArrays"), "none").toLowerCase();
        this.unnestArrays = !unnestArraysStr.equals("none");
        this.unnestArraysAsData = unnestArraysStr.equals("data");
        if (originalColumns) {
            this.originalColumnNames = StringUtil.split(this.queryContext.getValue("ColumnKeyIndex"), ",");
        }
        // The element handlers test for '{' and '}' texts, so they rely on bracket events; no DOM
        // or content cache is kept.
        this.eventParser = new JsonEventParser((JsonEventListener)target);
        this.eventParser.setBuildDom(false);
        this.eventParser.config("CacheContent=false");
        this.eventParser.config("FireEventsOnBrackets=true");
        // The decoder always reports to this instance, which forwards its text to the parser built
        // for target.
        this.byteDecoder = new ByteTextDecoder("utf-8", this );
        this.schemaTree = SchemaNode.createRoot();
        this.schemaTree.setUnnestArrays(this.unnestArrays);
        // RowPosition defaults to 0 and ReadLimit to -1, which means no limit.
        this.rowPosition = StringUtil.toInt(this.queryContext.getValue("RowPosition"), 0);
        this.readLimit = StringUtil.toInt(this.queryContext.getValue("ReadLimit"), -1);
        // Without original columns the schema comes from the connection; then, as with unnesting
        // as data, the column order is built now and columnsReady is set before any rows arrive.
        if (!originalColumns) {
            this.registerSchemaColumns();
        }
        if (this.unnestArraysAsData || !originalColumns) {
            this.buildColumnOrder();
        }
    }

    public String unquote(String value)
    {
        // JSON null becomes Java null and surrounding quotes are dropped: "abc" in quotes gives
        // abc, and any escapes inside are left as they are.
        if(value.equals("null")) {
            return null;
        }
        if(value.charAt(0)!='"' || value.charAt(value.length()-1)!='"') {
            return value;
        }
        return value.substring(1,value.length()-1);
    }

    @Override
    public void onCharacters(String text)
    {
        // Row text goes to the row reader and is also kept as currentText for key handling.
        if(this.readingRows) {
            this.rowReader.onCharacters(text);
        }
        currentText = unquote(text);
    }

    @Override
    public void onStartElement(String text)
    {
        // A kept error stops all further schema and row handling.
        if(this.pendingError != null) {
            return;
        }
        if(this.readingRows) {
            this.rowReader.onStartElement(text);
        }
        // Each new object starts a field that has not yet been added to the tree.
        if(text.equals("{")) {
            fieldsEnded = false;
        }
        // A nested fields array means the pending field is a record: it is added now and
        // schemaTree descends into it, so its subfields become its children.
        if(text.equals("fields")) {
            fieldDepth++;
            if(pendingColumnName != null) {
                schemaTree = schemaTree.addChild(pendingColumnName, pendingColumnType, pendingColumnMode);
                pendingColumnName = null;
                pendingColumnType = null;
                pendingColumnMode = null;
            }
        } else if(text.equals("rows")) {
            // When rows begin, columns are emitted if not yet done, the schema is completed, and
            // its paths, types and modes go to a fresh reader that unnests arrays only for data
            // unnesting.
            if(!columnsReady) ensureColumns();
            schemaTree.complete();
            if (unnestArraysAsData) {
                rowReader = new UnnestingRowReader();
            } else {
                rowReader = new FlatRowReader();
            }
            rowReader.setConnection(queryContext);
            rowReader.setColumnIndexes(columnIndexes);
            rowReader.setColumnPaths(schemaTree.getColumnPaths());
            rowReader.setColumnTypes(schemaTree.getColumnTypes());
            rowReader.setColumnModes(schemaTree.getColumnModes());
            rowReader.setRootNode(schemaTree.getRootNode());
            rowReader.setArrayColumns(schemaTree.getArrayColumns());
            rowReader.setReadLimit(this.readLimit);
            rowReader.setRowPosition(this.rowPosition);
            readingRows = true;
            try {
                // Deferred column items are committed before any row items.
                if (deferColumns && deferredColumns != null) {
                    for (final ItemInfo def : this.deferredColumns) {
                       this.queryContext.currentItem().copyFrom(def);
                       this.queryContext.commitItem();
                    }
                }
            }
            catch (CoreException ex) {
               this.pendingError = ex;
            }
        }
        // Cleared so that a value from an earlier key cannot be read for the next one.
        currentText = null;
    }

    @Override
    public void onEndElement(String text)
    {
        if(this.pendingError != null) {
            return;
        }

        // While rows are being read, events go to the row reader until it reports that it is
        // finished.
        if(this.readingRows == true) {
            this.rowReader.onEndElement(text);
            this.readingRows = !this.rowReader.isFinished();
            if(this.readingRows) {
                return;
            }
            this.rowPosition = this.rowReader.getRowPosition();
            // Paging stops when the read limit is reached or no pageToken was seen, so readLimit
            // 100 with rowPosition 100 means no more rows.
            boolean noMoreRows = (this.readLimit != -1 && this.rowPosition >= this.readLimit) || StringUtil.isEmpty(this.pageToken);
            // With unnesting as data, the row position is appended to the token, so 'j|t|US|' with
            // 250 gives 'j|t|US|250', which goes to the page provider; provider errors are
            // ignored.
            if(this.unnestArraysAsData && !noMoreRows) {
                this.pageToken += this.rowPosition;
                try {
                    ((PageProvider)this.queryContext.getObject("PAGEPROVIDER")).setPageToken(this.pageToken);
                }
                catch (CoreException core) {}
            }
            return;
        }
        if(text.equals("fields")) {
            fieldDepth--;
        }
        // Inside fields, name, type and mode are held until the field's closing brace.
        if(fieldDepth > 0) {
            if(text.equals("name")) {
                pendingColumnName = currentText;
            } else if(text.equals("type")) {
                pendingColumnType = currentText;
            } else if(text.equals("mode")) {
                pendingColumnMode = currentText;
            } else if(text.equals("}")) {
                // A leaf field is added at its closing brace and fieldsEnded marks it as done;
                // every closing brace then moves schemaTree up one level, so a record added at its
                // fields array is left at its own brace.
                if(fieldsEnded == false) {
                    if(pendingColumnName != null) {
                        schemaTree = schemaTree.addChild(pendingColumnName, pendingColumnType, pendingColumnMode);
                        pendingColumnName = null;
                        pendingColumnType = null;
                        pendingColumnMode = null;
                    }
                    fieldsEnded = true;
                }
                schemaTree = schemaTree.parent();
            }
        } else {
            if(text.equals("pageToken")) {
                // A page token that arrives while columns are deferred is treated as an incomplete
                // job.
                if (deferColumns) {
                    handleJobIncomplete();
                    return;
                }
                // The stored token is "jobId|pageToken|location|".
                pageToken = StringUtil.coalesce(jobId, "") + "|" + currentText + "|"  + StringUtil.coalesce(location, "") + "|";
                // Without data unnesting, the token goes to the page provider at once; with it,
                // the token is passed after the rows, with the position added.
                if (!unnestArraysAsData) {
                    try {
                        ((PageProvider)queryContext.getObject("PAGEPROVIDER")).setPageToken(pageToken);
                    }
                    catch (CoreException ce) {}
                }
            } else if(text.equals("jobId")) {
                jobId = currentText;
            } else if(text.equals("projectId")) {
                projectId = currentText;
            } else if(text.equals("location")) {
                location = currentText;
                // An audit entry is written when location arrives, so jobId and projectId must
                // already have been read; a failure is kept in pendingError.
                if(auditEnabled && !StringUtil.isEmpty(jobId) && !StringUtil.isEmpty(projectId) && !StringUtil.isEmpty(location)) {
                    try {
                        auditLogger.recordJob(projectId, jobId, location);
                    }
                    catch (Exception ex) {
                        pendingError = new CoreException("BigQuery", StringUtil.errorMessage(ex), ex);
                    }
                }
            } else if(text.equals("jobComplete") && currentText.equals("false")) {
                // A jobComplete of false takes the same path as an incomplete job.
                handleJobIncomplete();
            }
        }
    }

    @Override
    public void onIgnorableWhitespace(String text) {
    }

    @Override
    public void onJson(String text) {
    }

    @Override
    public void onStartDocument()
    {
    }

    /**
     * Maps each lower-case unmapped column name to its column position, and is shared with the row
     * reader.
     */
    HashMap columnIndexes = new HashMap();

    /**
     * Depth of nested fields arrays; a value above 0 means the schema is being parsed.
     */
    int fieldDepth = 0;
    /**
     * Whether the current field has already been added to schemaTree.
     */
    boolean fieldsEnded = false;

    @Override
    public void onEndDocument() {
    }
}
