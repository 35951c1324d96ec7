package DalbeNia;

/**
 * Reads the rows of TableId (with DataProjectId and DatasetId) from the table itself, a page of
 * MaxResults rows from PageToken. The table data carries no schema, so the columns are the
 * request's SchemaColumnName, SchemaType and SchemaMode, ordered by ColumnKeyIndex.
 */
public class TableReadJob extends BigQueryResultHandler implements MetadataLoader {

  @Override
  public void execute(ConnectionProperties queryContext) throws CoreException {
    this.queryContext = queryContext;
    requireOAuthToken();
    requireDataProjectId();
    requireDatasetId();
    readConnectionOptions();
    String[] ids = splitTableName(queryContext.getProperty(DATA_PROJECT_ID_KEY), queryContext.getProperty(DATASET_ID_KEY),
        StringUtil.valueOrDefault(queryContext.getProperty(TABLE_ID_KEY), ""), StringUtil.toBoolean(queryContext.getProperty("UseLegacySQL"), true));
    StringBuilder url = new StringBuilder(PROJECTS_BASE_URL).append(PlatformUtil.encodePath(ids[0])).append("/datasets/")
        .append(PlatformUtil.encodePath(ids[1])).append("/tables/").append(PlatformUtil.encodePath(ids[2])).append("/data");
    String separator = "?";
    for (String name : new String[] {"maxResults", "pageToken"}) {
      if (!StringUtil.isEmpty(queryContext.getProperty(name))) {
        url.append(separator).append(name).append("=").append(StringUtil.urlEncode(queryContext.getProperty(name)));
        separator = "&";
      }
    }
    HttpRequest request = new HttpRequest(queryContext.getHttpContext());
    request.setUrl(url.toString());
    request.setAuthorization("Bearer " + queryContext.getProperty(OAUTH_ACCESS_TOKEN_KEY));
    HttpConnection connection = new HttpConnection(request);
    connection.setHandler(this);
    initialize(this, false, false);
    try {
      connection.send();
      finishParsing();
      if (pendingError != null) {
        throw pendingError;
      }
    } finally {
      connection.close();
    }
  }

  @Override
  public String getOperationName() {
    return "";
  }
}
