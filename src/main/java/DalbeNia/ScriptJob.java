package DalbeNia;

/**
 * Runs Query, a DML or DDL script, as a query job under BillingProjectId: Standard SQL, with the
 * priority given (INTERACTIVE by default), DataProjectId and DatasetId as its default dataset and
 * the statement's bound parameters. The job is polled every PollingInterval seconds until it is
 * DONE; a job that failed throws. One row: the job flattened, with JobId, Region and, for DML,
 * "@affectedrows" (the rows the statement changed).
 */
public class ScriptJob extends BigQueryResultHandler implements MetadataLoader {

  @Override
  public void execute(ConnectionProperties queryContext) throws CoreException {
    this.queryContext = queryContext;
    requireOAuthToken();
    requireBillingProjectId();
    String query = queryContext.getProperty("Query");
    if (StringUtil.isEmpty(query)) {
      throw new CoreException("GoogleBigQuery", "Query required to run a script");
    }
    String billingProjectId = queryContext.getProperty(BILLING_PROJECT_ID_KEY);
    String dataProjectId = StringUtil.valueOrDefault(queryContext.getProperty(DATA_PROJECT_ID_KEY), billingProjectId);

    JsonBuilder json = new JsonBuilder().beginObject();
    json.property("kind").value("bigquery#job");
    json.beginObject("jobReference").property("projectId").value(dataProjectId);
    if (!StringUtil.isEmpty(queryContext.getProperty("Region"))) {
      json.property("location").value(queryContext.getProperty("Region"));
    }
    json.endObject().beginObject("configuration").beginObject("query");
    json.property("query").value(query);
    json.writeValue("useLegacySql", "false");
    json.property("priority").value(StringUtil.valueOrDefault(queryContext.getProperty("priority"), "INTERACTIVE"));
    if (!StringUtil.isEmpty(queryContext.getProperty(DATASET_ID_KEY))) {
      appendDefaultDataset(dataProjectId, queryContext.getProperty(DATASET_ID_KEY), json);
    }
    QueryParameters parameters = (QueryParameters) queryContext.getObject("parameters");
    if (parameters != null) {
      parameters.appendTo(json);
    }
    json.endObject().endObject().endObject();

    RestRequest request = new RestRequest(queryContext.getHttpSettings());
    request.setUrl(PROJECTS_BASE_URL + PlatformUtil.encodePath(billingProjectId) + "/jobs");
    request.setAuthorization("Bearer " + queryContext.getProperty(OAUTH_ACCESS_TOKEN_KEY));
    request.setContentType("application/json");
    RestConnection connection = new RestConnection(request);
    connection.setBody(json.getText());
    ItemInfo row = postJob(connection);
    AuditLog audit = (AuditLog) queryContext.getObject("bigqueryaudit");
    if (audit != null) {
      try {
        audit.recordJob(row.get("jobReference_projectId"), row.get("JobId"), row.get("Region"));
      } catch (Exception e) {
        throw new CoreException("BigQuery", StringUtil.errorMessage(e), e);
      }
    }
    row = waitForJob(row);
    if (!StringUtil.isEmpty(row.get("status_errorResult_reason"))) {
      throw new CoreException("GoogleBigQuerySysData", "Job failure: " + row.get("status_errorResult_reason") + ":" + row.get("status_errorResult_message"));
    }
    queryContext.currentItem().copyFrom(row);
    if (!StringUtil.isEmpty(row.get("statistics_query_numDmlAffectedRows"))) {
      queryContext.setValue("@affectedrows", row.get("statistics_query_numDmlAffectedRows"));
    }
    queryContext.commitItem();
  }

  @Override
  public String getOperationName() {
    return "";
  }
}
