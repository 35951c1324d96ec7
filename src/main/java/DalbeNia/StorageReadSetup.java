/*
 * Prepares a BigQuery Storage API read for one table. It resolves the project, dataset and table,
 * then builds the column list and a lowercased name-to-ordinal map from the schema values in the
 * connection properties. Next it posts a read-session request and parses the returned Arrow or
 * Avro schema. Finally it registers a stream handler for the session's first stream in the shared
 * state store and records that stream's name back into the properties. The column map, the pending
 * error and the unnest flag are inherited fields shared with the base handler.
 */
package DalbeNia;

import java.util.HashMap;

import com.google.cloud.bigquery.storage.v1beta1.Storage;

/**
 * Creates a Storage API read session for a table and registers its stream for fetching
 */
public class StorageReadSetup extends BigQueryResultHandler implements MetadataLoader {

    /**
     * The operation name is always empty.
     */
    @Override
    public String getOperationName() {
        return "";
    }

    /**
     * Configures the read session
     */
    @Override
    public void execute(ConnectionProperties props) throws CoreException{
        // queryContext is set before anything else, because every later schema and option lookup
        // goes through it.
        queryContext = props;
        readConnectionOptions();

        String billingProjectId = props.getValue("BillingProjectId");
        String dataProjectId = props.getValue("DataProjectId");
        String datasetId = props.getValue("DatasetId");
        String tableId = props.getValue("TableId");
        // When absent, both flags default to false, which selects Avro and positional column keys.
        boolean arrowEnabled = PlatformUtil.toBoolean(props.getValue("UseArrowFormat"), false);
        boolean directReadMode = PlatformUtil.toBoolean(props.getValue("DirectReadMode"), false);

        // The table name may carry the project and dataset as its catalog and schema
        String tableRef[] = splitTableName(dataProjectId, datasetId, tableId, PlatformUtil.toBoolean(queryContext.getValue("UseLegacySQL"), true));
        dataProjectId = tableRef[0];
        datasetId = tableRef[1];
        tableId = tableRef[2];
        
        // Without an explicit billing project, the data project is billed; the check below fails
        // only when both are empty.
        if (PlatformUtil.isNullOrEmpty(billingProjectId)) {
            billingProjectId = dataProjectId;
        }
        if (PlatformUtil.isNullOrEmpty(billingProjectId)) {
            throw ErrorFactory.createError("GoogleBigQueryCore", "ProjectId must either be set in the connection or specified as the catalog of the table.", new Object[0]);
        }
        if (PlatformUtil.isNullOrEmpty(dataProjectId)) {
            throw ErrorFactory.createError("GoogleBigQueryCore", "DataProjectId must either be set in the connection or specified as the catalog of the table.", new Object[0]);
        }
        if (PlatformUtil.isNullOrEmpty(datasetId)) {
            throw ErrorFactory.createError("GoogleBigQueryCore","DatasetId must either be set in the connection or specified as the schema of the table.", new Object[0]);
        }
        if (PlatformUtil.isNullOrEmpty(tableId)) {
            throw new CoreException("GoogleBigQuery", "TableId required to perform Storage API read");
        }

        // Create mapping between column names and column ordinals for direct read mode
        HashMap<String, Integer> lookupMap = null;
        if (directReadMode) {     
            lookupMap = new HashMap<String, Integer>();
            // pendingError is checked after each unmapColumnName call and thrown at once, so a
            // failure stops at that column.
            for (int i = 0; i < queryContext.getCount("SchemaColumnName"); i++) {
                String colName = unmapColumnName(queryContext.getValueAt("SchemaColumnName", i));
                if (pendingError != null) {
                    throw pendingError;
                }

                // Keys are unmapped schema names. If two names unmap alike, the later ordinal
                // overwrites the earlier one.
                lookupMap.put(colName, i);              
            }
        }

        // Get column names
        String colNames[] = new String[queryContext.getCount("SchemaColumnName")];
        String colTypes[] = new String[colNames.length];
        // When ColumnKeyIndex is missing or empty, the schema column names are used in schema
        // order. Otherwise the list must have at least as many entries as there are schema
        // columns, since the loop below indexes it up to that count.
        String columnKeys [] = PlatformUtil.split(queryContext.getValue("ColumnKeyIndex"), ',');
        if (columnKeys == null || columnKeys.length == 0) {
            columnKeys = new String [queryContext.getCount("SchemaColumnName")];
            for (int i = 0; i < queryContext.getCount("SchemaColumnName"); i++) {
                columnKeys[i] = queryContext.getValueAt("SchemaColumnName", i);
            }
        }
        // Defaults to "none" and is compared case-insensitively; any other value turns unnesting
        // on, and addColumn types the columns by it. The lowercased value is also passed to the
        // stream handler.
        String unnestArrays = PlatformUtil.valueOrDefault(queryContext.getValue("UnnestArrays"), "none").toLowerCase();
        unnestArraysAsData = !unnestArrays.equals("none");
        for (int i = 0; i < colNames.length; i++) {
            String columnKey = unmapColumnName(columnKeys[i]);
            if (pendingError != null) {
                throw pendingError;
            }
            
            // In direct read mode ColumnKeyIndex picks the order. For example, with schema a,b,c
            // and keys "c,a,b", columns c, a and b are added with their own types and modes. Every
            // key must be in lookupMap, because a missing key leaves nothing for the int unboxing.
            if (directReadMode) {
                int colIndex = lookupMap.get(columnKey);
                this.addColumn(queryContext.getValueAt("SchemaColumnName", colIndex), 
                            queryContext.getValueAt("SchemaType", colIndex),
                            queryContext.getValueAt("SchemaMode", colIndex));
            } else {
                this.addColumn(columnKeys[i],
                            queryContext.getValueAt("SchemaType", i),
                            queryContext.getValueAt("SchemaMode", i));
            }
        }
        // Ordinals come from the map's current size. With keys c,a,b this gives c=0, a=1, b=2.
        // With keys A,b,a the third put replaces A's 0 with 2, and the map keeps two entries.
        columnIndexes.clear();
        for (int i = 0; i < queryContext.getCount("SchemaColumnName"); i++) {
            colNames[i] = queryContext.getValueAt("SchemaColumnName", i);
            String key;
            if (directReadMode) {
                key = unmapColumnName(queryContext.getValueAt("SchemaColumnName", i));
            } else {
                key = unmapColumnName(columnKeys[i]);
            }
            columnIndexes.put(key.toLowerCase(), columnIndexes.size());
            colTypes[i] = queryContext.getValueAt("SchemaType", i);
        }
        // This catches an error set by the last unmapColumnName call in the loop above.
        if (pendingError != null) {
            throw pendingError;
        }

        // Request a read session for the table
        BigQueryStorageRequest request = BigQueryStorageRequest.createReadSessionRequest(billingProjectId,
            dataProjectId,
            datasetId,
            tableId,
            arrowEnabled);

        HttpConnection connection = request.buildHttpRequest(queryContext.getSettings());

        HttpExecutor http = new HttpExecutor();
        byte responseBody[] = null;
        try {
            // On failure handleError receives the error body and the exception. The connection is
            // closed on every path.
            responseBody = http.executeBinary(connection, "POST");
        }
        catch (Exception e) {
            byte errorBody[] = http.getErrorBody();
            request.handleError(errorBody, e);
        }
        finally {
            connection.close();
        }

        // Parse the read session from the response
        Storage.ReadSession response;
        try {
            response = (Storage.ReadSession) request.parseResponse(responseBody, 0, responseBody.length).getRequest();
        }
        catch (Exception e) {
            throw new CoreException("BigQuery", e.getMessage(), e);
        }

        AvroSchema recordSchema = null;
        ArrowSchema arrowSchema = null;        
        // Only the schema for the chosen format is read from the session, and the other schema
        // stays null. Arrow schema errors are rethrown with a description of the cause.
        if (arrowEnabled) {
            byte serializedSchema[] = response.getArrowSchema().getSerializedSchema().toByteArray();
            ArrowMessageReader arrowStreamReader = new ArrowMessageReader(serializedSchema);
            try {
                arrowSchema = arrowStreamReader.readSchema(arrowStreamReader.readMessage().getHeader());
            }
            catch (Exception e) {
                throw new CoreException("BigQuery", "Could not process Arrow schema: " + PlatformUtil.describeException(e), e);
            }
        } else {
            String avroSchema = response.getAvroSchema().getSchema();
            AvroSchemaParser parser = new AvroSchemaParser();
            recordSchema = parser.parse(avroSchema);
        }

        // Nothing to read when the session has no streams
        if (response.getStreamsCount() == 0) {
            // Returning here leaves StorageStreamName unset and registers no handler.
            return;
        }

        // Only the first stream of the session is read
        String streamId = response.getStreams(0).getName();

        // Configure the data stream so it's ready to be fetched
        HashMap<String, String> arrayColumns = new HashMap<String, String>();
        // The map only serves as a set of array column names, with each name mapped to itself.
        for (int j = 0; j < queryContext.getCount("SchemaArray"); j++) {
            String arrayColumn = queryContext.getValueAt("SchemaArray", j);
            arrayColumns.put(arrayColumn, arrayColumn);
        }

        // The unnest flag must be set before forColumns derives the per-column features, and
        // prepare runs before the features reach the handler.
        FeatureSet featureSet = FeatureSet.create();
        featureSet.setUnnestArrays(unnestArraysAsData);
        FeatureSet schemaFeatures = FeatureSet.forColumns(featureSet, colNames, colTypes, arrayColumns);
        schemaFeatures.prepare();
        // The state store must already be present in the properties under "statestore". The
        // handler is stored under the stream name, which is also the value published below.
        StateStore streamState = (StateStore)props.getObject("statestore");
        SessionStreamHandler streamHandler;
        if (arrowEnabled) {
            streamHandler = new SessionStreamHandler(streamId,
                columnIndexes,
                schemaFeatures,
                arrowSchema, 
                unnestArrays);
        } else {
            streamHandler = new SessionStreamHandler(streamId,
                columnIndexes,
                schemaFeatures,
                recordSchema, 
                unnestArrays);
        }
        streamState.put(streamId, streamHandler);

        // The stream name is committed only after the handler is registered, so a reader that
        // finds the name can fetch its handler.
        queryContext.setValue("StorageStreamName", streamId);
        queryContext.commit();
    }
}
