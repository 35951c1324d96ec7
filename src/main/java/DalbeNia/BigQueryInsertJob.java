/*
 * Submits a query job to the BigQuery REST API and records the job reference it gets back. execute
 * reads its settings from the connection properties and resolves the billing, data and destination
 * project and dataset ids, letting each fill gaps in the others. It rejects the call if any of
 * them is still empty. It then writes the job request as JSON text, posts it to the jobs endpoint
 * of the billing project with a bearer token, and loads the response through a ResultCache. Ids
 * from the first loaded row go to the audit object, and the connection is closed whether or not
 * the post or the load fails.
 */
package DalbeNia;

import java.util.Hashtable;

public class BigQueryInsertJob extends BigQueryResultHandler implements MetadataLoader {
  public BigQueryInsertJob() {
  }

  @Override
  public String getOperationName()
  {
    return "";
  }

  /**
   * props must carry a bigqueryaudit object, since that object receives the job ids after the
   * response is loaded.
   */
  @Override
  public void execute(ConnectionProperties props) throws CoreException {
    // Stored in the inherited field before initialize() and before every queryContext lookup
    // below; only FixedJobId and bigqueryaudit are read from props directly.
    super.queryContext = props;
    initialize();
    BigQueryAudit audit = (BigQueryAudit) props.getObject("bigqueryaudit");
    String OAuthAccessToken = StringUtil.valueOrDefault(queryContext.get("OAuthAccessToken"), "") ;
    String Query = queryContext.get("Query");
    String tmpBillingProjectId = StringUtil.valueOrDefault(queryContext.get("BillingProjectId"), "");
    String tmpDataProjectId = StringUtil.valueOrDefault(queryContext.get("DataProjectId"), "");
    String tmpDatasetId = StringUtil.valueOrDefault(queryContext.get("DatasetId"), "");
    
    // Destination ids start as copies of the data project and dataset settings, so without a
    // destination table they equal those defaults.
    String tmpDestinationProjectId = StringUtil.valueOrDefault(queryContext.get("DataProjectId"), "");
    String tmpDestinationDatasetId = StringUtil.valueOrDefault(queryContext.get("DatasetId"), "");
    String DestinationTable = StringUtil.valueOrDefault(queryContext.get("DestinationTable"), "");
    String Region = StringUtil.valueOrDefault(queryContext.get("Region"), "");
    boolean IsDML = StringUtil.toBoolean(queryContext.get("IsDML"), false);
    boolean UseLegacySQL = StringUtil.toBoolean(queryContext.get("UseLegacySQL"), true);
    boolean UseQueryCache = StringUtil.toBoolean(queryContext.get("UseQueryCache"), true);
    boolean DryRun = StringUtil.toBoolean(queryContext.get("DryRun"), false);
    String WriteDisposition = queryContext.get("WriteDisposition");
    // A null or empty value falls back to WRITE_TRUNCATE, and the value is only sent for non-DML
    // queries.
    if(StringUtil.isEmpty(WriteDisposition)) {
      WriteDisposition = "WRITE_TRUNCATE";
    }
    
    if(StringUtil.isEmpty(Query)) {
      throw new CoreException("GoogleBigQuery", "Query required to insert job");
    }

    if(!IsDML && !StringUtil.isEmpty(DestinationTable)) {
      // splitTableName gets the current destination ids and the SQL dialect flag and returns
      // project, dataset and table in that order; all three replace the destination values.
      String[] ids = splitTableName(tmpDestinationProjectId, tmpDestinationDatasetId, DestinationTable, UseLegacySQL);

      tmpDestinationProjectId = ids[0];
      tmpDestinationDatasetId = ids[1];
      DestinationTable = ids[2];
    }

    // Missing project and dataset ids are taken over between the default and the destination
    if(StringUtil.isEmpty(tmpDataProjectId)) {
      tmpDataProjectId = tmpDestinationProjectId;
      if(StringUtil.isEmpty(tmpBillingProjectId)) {
        tmpBillingProjectId = tmpDestinationProjectId;
      }
    } else if(StringUtil.isEmpty(tmpDestinationProjectId)){
      tmpDestinationProjectId = tmpDataProjectId;
      if(StringUtil.isEmpty(tmpBillingProjectId)) {
        tmpBillingProjectId = tmpDestinationProjectId;
      }
    } else if(StringUtil.isEmpty(tmpBillingProjectId)) {
      // Both projects set: billing falls back to the data project, as applyDefaultProjects does.
      tmpBillingProjectId = tmpDataProjectId;
    }
    // Datasets follow the same two-way rule, with no billing counterpart.
    if(StringUtil.isEmpty(tmpDatasetId)) {
      tmpDatasetId = tmpDestinationDatasetId;
    } else if(StringUtil.isEmpty(tmpDestinationDatasetId)){
      tmpDestinationDatasetId = tmpDatasetId;
    }

    // The checks run in this order, so when several ids are missing only the billing project error
    // is raised.
    if(StringUtil.isEmpty(tmpBillingProjectId)) {
      throw ErrorFactory.create("GoogleBigQueryCore", "ProjectId must either be set in the connection or specified as the catalog of the table." );
    }
    if(StringUtil.isEmpty(tmpDataProjectId)) {
      throw ErrorFactory.create("GoogleBigQueryCore", "DataProjectId must either be set in the connection or specified as the catalog of the table." );
    }
    if(StringUtil.isEmpty(tmpDatasetId)) {
      throw ErrorFactory.create("GoogleBigQueryCore", "DatasetId must either be set in the connection or specified as the schema of the table." );
    }
    if(StringUtil.isEmpty(tmpDestinationProjectId)) {
      throw ErrorFactory.create("GoogleBigQueryCore", "DataProjectId must either be set in the connection or specified as the catalog of the table." );
    }
    if(StringUtil.isEmpty(tmpDestinationDatasetId)) {
      throw ErrorFactory.create("GoogleBigQueryCore", "DatasetId must either be set in the connection or specified as the schema of the table." );
    }
    
    // Job id precedence: FixedJobId from props, then JobId from the context, then a generated
    // value built from the current date, time and thread id, so calls made in the same instant on
    // different threads still differ.
    String tmpJobId = props.get("FixedJobId");
    if(StringUtil.isEmpty(tmpJobId)) {
      DateContext dateContext = DateContext.now();
      this.jobId = StringUtil.valueOrDefault(queryContext.get("JobId"), "Acme" + dateContext.format("yyyyMMdd") + "T" + dateContext.format("HHmmssfff") + "_" + Thread.currentThread().getId());
    } else {
      this.jobId = tmpJobId;
    }

    StringBuilder queryJson = new StringBuilder();

    // Built as text: only the query goes through toJsonString, so the ids, region, disposition and
    // billing limits must contain no quotes or backslashes, or the body is malformed.
    queryJson.append("{\n");
    queryJson.append("\"kind\": \"bigquery#job\",\n");
    queryJson.append("\"jobReference\": {\n");
    // The job is created under the data project, while the request URL below uses the billing
    // project.
    queryJson.append("  \"projectId\": \"" + tmpDataProjectId + "\",\n");
    if (!StringUtil.isEmpty(Region)) {
      queryJson.append("  \"location\": \"" + Region + "\",\n");
    }
    queryJson.append("  \"jobId\": \"" + jobId + "\"\n");
    queryJson.append("},\n");
    queryJson.append("\"configuration\": {\n");
    queryJson.append("  \"query\": {\n");
    queryJson.append("    \"query\": " + StringUtil.toJsonString(Query) + ",\n");
    // Same condition as the split above; with a destination table, results are written there and
    // allowLargeResults is enabled.
    if(!IsDML && !StringUtil.isEmpty(DestinationTable)) {
      queryJson.append("    \"allowLargeResults\": true,\n");
      queryJson.append("    \"destinationTable\": {\n");
      queryJson.append("      \"projectId\": \"" + tmpDestinationProjectId + "\",\n");
      queryJson.append("      \"datasetId\": \"" + tmpDestinationDatasetId + "\",\n");
      queryJson.append("      \"tableId\": \"" + DestinationTable + "\"\n");
      queryJson.append("    },\n");
    }
    if(!IsDML) {
      queryJson.append("    \"createDisposition\": \"CREATE_IF_NEEDED\",\n");
      queryJson.append("    \"writeDisposition\": \"" + WriteDisposition + "\",\n");
    }
    queryJson.append("    \"defaultDataset\": {\n");
    queryJson.append("      \"datasetId\": \"" + tmpDatasetId + "\",\n");
    queryJson.append("      \"projectId\": \"" + tmpDataProjectId + "\"\n");
    queryJson.append("    },\n");
    queryJson.append("    \"priority\": \"INTERACTIVE\",\n");
    // Sent as a quoted string "true" or "false", unlike useQueryCache and dryRun, which are bare
    // booleans.
    queryJson.append("    \"useLegacySql\": \"" + (UseLegacySQL == true? "true": "false") + "\",\n");
    if(!StringUtil.isEmpty(queryContext.get("maximumBillingTier"))) {
      // Inserted unquoted, so the context value must already be valid JSON number text.
      queryJson.append("    \"maximumBillingTier\": " + queryContext.get("maximumBillingTier") + ",\n");
    }
    if(!StringUtil.isEmpty(queryContext.get("MaximumBytesBilled"))) {
      queryJson.append("    \"maximumBytesBilled\": " + queryContext.get("maximumBytesBilled") + ",\n");
    }
    QueryParameters parameters = (QueryParameters) queryContext.getObject("parameters");
    if (parameters != null && !parameters.bound.isEmpty()) {
      JsonBuilder json = new JsonBuilder().beginObject();
      parameters.appendTo(json);
      String text = json.endObject().getText();
      // The builder wraps the parameters in an object, so its first and last characters are cut
      // off and only its members are spliced into the query object, followed by a comma like the
      // other optional fields.
      queryJson.append("    " + text.substring(1, text.length() - 1) + ",\n");
    }
    // Stays last in the query object without a trailing comma, so every optional field above must
    // remain before it.
    queryJson.append("    \"useQueryCache\": " + (UseQueryCache == true? "true": "false") + "\n");
    queryJson.append("  },\n");
    queryJson.append("  \"dryRun\": " + (DryRun == true? "true": "false") + "\n");
    queryJson.append("}\n");
    queryJson.append("}");

    RestRequest request = new RestRequest(queryContext.getHttpSettings());
    // The billing project is URL-encoded because it becomes a path segment.
    request.setUrl("https://www.googleapis.com/bigquery/v2/projects/" + StringUtil.urlEncode(tmpBillingProjectId) + "/jobs");
    request.setAuthorization("Bearer " + OAuthAccessToken);
    request.setContentType("application/json");

    RestConnection connection = new RestConnection(request);
    RestClient client = new RestClient();

    ResultCache cache = new ResultCache(queryContext);
    Hashtable columnXPathList = new Hashtable<>();
    // Maps the job id and location in the response's jobReference to the JobId and Region columns.
    columnXPathList.put("/json/jobReference/jobId", "JobId");
    columnXPathList.put("/json/jobReference/location", "Region");
    try {
      connection.setBody(queryJson.toString());
      cache.load(client.send(connection, "POST"), columnXPathList, "/", true);
      
      // Only the first loaded row is used, for the project, job id and region handed to the audit
      // object.
      audit.recordJob(cache.getRows().get(0).getValue("jobReference_projectId"), cache.getRows().get(0).getValue("jobId"), cache.getRows().get(0).getValue("region"));
    } finally {
      // Runs whether the send, the load or the audit call throws.
      connection.close();
    }
  }
}
