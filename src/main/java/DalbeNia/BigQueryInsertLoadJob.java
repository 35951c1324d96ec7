package DalbeNia;

/**
 * Loads rows into DestinationTable (else TableId; "t", "d.t" or "p.d.t") with a load job under
 * BillingProjectId: from the Cloud Storage objects SourceURIs (comma-separated gs:// URIs), or
 * from Data, the rows themselves, sent as a multipart upload. SourceFormat (CSV by default, or
 * NEWLINE_DELIMITED_JSON), SkipLeadingRows, WriteDisposition (WRITE_APPEND by default),
 * CreateDisposition, Region and JobId are passed on. With WaitForBatchResults (the default) the
 * job is polled every PollingInterval seconds until it is DONE. One row: the job flattened, with
 * JobId and Region.
 */
public class BigQueryInsertLoadJob extends BigQueryResultHandler implements MetadataLoader {
  public static final String UPLOAD_URL = "https://www.googleapis.com/upload/bigquery/v2/projects/";
  private static final String BOUNDARY = "load_job_part";

  @Override
  public void execute(ConnectionProperties queryContext) throws CoreException {
    this.queryContext = queryContext;
    requireOAuthToken();
    requireBillingProjectId();
    String table = StringUtil.valueOrDefault(queryContext.getProperty("DestinationTable"), queryContext.getProperty(TABLE_ID_KEY));
    if (StringUtil.isEmpty(table)) {
      throw new CoreException("GoogleBigQuery", "DestinationTable or TableId required to insert a load job");
    }
    String[] ids = splitTableName(StringUtil.valueOrDefault(queryContext.getProperty(DATA_PROJECT_ID_KEY), ""),
        StringUtil.valueOrDefault(queryContext.getProperty(DATASET_ID_KEY), ""), table, false);
    String sourceUris = queryContext.getProperty("SourceURIs");
    String data = queryContext.getProperty("Data");
    if (StringUtil.isEmpty(sourceUris) && data == null) {
      throw new CoreException("GoogleBigQuery", "SourceURIs or Data required to insert a load job");
    }

    JsonBuilder json = new JsonBuilder().beginObject();
    json.property("kind").value("bigquery#job");
    json.beginObject("jobReference").property("projectId").value(ids[0]);
    if (!StringUtil.isEmpty(queryContext.getProperty("Region"))) {
      json.property("location").value(queryContext.getProperty("Region"));
    }
    if (!StringUtil.isEmpty(queryContext.getProperty("JobId"))) {
      json.property("jobId").value(queryContext.getProperty("JobId"));
    }
    json.endObject().beginObject("configuration").beginObject("load");
    appendDestinationTable(ids[0], ids[1], ids[2], json);
    if (!StringUtil.isEmpty(sourceUris)) {
      json.beginArray("sourceUris");
      for (String uri : StringUtil.split(sourceUris, true, ',')) {
        json.value(uri.trim());
      }
      json.endArray();
    }
    json.property("sourceFormat").value(StringUtil.valueOrDefault(queryContext.getProperty("SourceFormat"), "CSV"));
    if (!StringUtil.isEmpty(queryContext.getProperty("SkipLeadingRows"))) {
      json.writeValue("skipLeadingRows", "" + StringUtil.parseInt(queryContext.getProperty("SkipLeadingRows"), 0));
    }
    if (!StringUtil.isEmpty(queryContext.getProperty("CreateDisposition"))) {
      json.property("createDisposition").value(queryContext.getProperty("CreateDisposition"));
    }
    json.property("writeDisposition").value(StringUtil.valueOrDefault(queryContext.getProperty("WriteDisposition"), "WRITE_APPEND"));
    json.endObject().endObject().endObject();

    RestRequest request = new RestRequest(queryContext.getHttpSettings());
    request.setAuthorization("Bearer " + queryContext.getProperty(OAUTH_ACCESS_TOKEN_KEY));
    RestConnection connection = new RestConnection(request);
    String project = PlatformUtil.encodePath(queryContext.getProperty(BILLING_PROJECT_ID_KEY));
    if (StringUtil.isEmpty(sourceUris)) {
      // The upload is one multipart/related body: the job, then the rows.
      request.setUrl(UPLOAD_URL + project + "/jobs?uploadType=multipart");
      request.setContentType("multipart/related; boundary=" + BOUNDARY);
      connection.setBody("--" + BOUNDARY + "\r\nContent-Type: application/json; charset=UTF-8\r\n\r\n" + json.getText()
          + "\r\n--" + BOUNDARY + "\r\nContent-Type: application/octet-stream\r\n\r\n" + data + "\r\n--" + BOUNDARY + "--\r\n");
    } else {
      request.setUrl(PROJECTS_BASE_URL + project + "/jobs");
      request.setContentType("application/json");
      connection.setBody(json.getText());
    }
    ItemInfo row = postJob(connection);
    if (StringUtil.toBoolean(queryContext.getProperty("WaitForBatchResults"), true)) {
      row = waitForJob(row);
    }
    queryContext.currentItem().copyFrom(row);
    queryContext.commitItem();
  }

  @Override
  public String getOperationName() {
    return "";
  }
}
