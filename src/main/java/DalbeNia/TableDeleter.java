/*
 * Deletes one table: resolves its project, dataset and table ids from the connection properties
 * and TableId, sends an authorized DELETE to the table's URL under PROJECTS_BASE_URL, then writes
 * the resolved ids and Success=true as one committed row.
 */
package DalbeNia;

/**
 * Deletes the table (or view) TableId of DatasetId in DataProjectId. TableId may name its
 * dataset and project too ("d.t", "p.d.t", or "p:d.t" with UseLegacySQL). One row tells the
 * table deleted.
 */
public class TableDeleter extends BigQueryResultHandler implements MetadataLoader {

  @Override
  public void execute(ConnectionProperties queryContext) throws CoreException {
    this.queryContext = queryContext;
    requireOAuthToken();
    String tableName = queryContext.getProperty(TABLE_ID_KEY);
    if (StringUtil.isEmpty(tableName)) {
      throw new CoreException("GoogleBigQuery", "TableId required to delete a table");
    }
    // Unset project and dataset come in as empty defaults, and true is passed as the fallback for
    // UseLegacySQL; the result is read as project, dataset and table at indexes 0 to 2.
    String[] ids = splitTableName(StringUtil.valueOrDefault(queryContext.getProperty(DATA_PROJECT_ID_KEY), ""),
        StringUtil.valueOrDefault(queryContext.getProperty(DATASET_ID_KEY), ""), tableName,
        StringUtil.toBoolean(queryContext.getProperty("UseLegacySQL"), true));
    // An empty id here means neither the connection nor TableId supplied it.
    if (StringUtil.isEmpty(ids[0])) {
      throw ErrorFactory.create("GoogleBigQueryCore", "DataProjectId must either be set in the connection or specified as the catalog of the table.", new Object[0]);
    }
    if (StringUtil.isEmpty(ids[1])) {
      throw ErrorFactory.create("GoogleBigQueryCore", "DatasetId must either be set in the connection or specified as the schema of the table.", new Object[0]);
    }

    HttpRequest httpRequest = new HttpRequest(queryContext.getItemInfo());
    // Each id is encoded on its own as one path segment.
    httpRequest.setUrl(PROJECTS_BASE_URL + PlatformUtil.encodePath(ids[0]) + "/datasets/" + PlatformUtil.encodePath(ids[1])
        + "/tables/" + PlatformUtil.encodePath(ids[2]));
    httpRequest.setAuthorization("Bearer " + queryContext.getProperty(OAUTH_ACCESS_TOKEN_KEY));
    HttpConnection conn = new HttpConnection(httpRequest);
    // The connection is closed even when the DELETE throws; a failure propagates and no row is
    // committed.
    try {
      new HttpExecutor().execute(conn, "DELETE");
    } finally {
      conn.close();
    }

    // The resolved ids are written back, so a TableId of "p.d.t" reports p, d and t as separate
    // values.
    queryContext.setValue(DATA_PROJECT_ID_KEY, ids[0]);
    queryContext.setValue(DATASET_ID_KEY, ids[1]);
    queryContext.setValue(TABLE_ID_KEY, ids[2]);
    queryContext.setValue("Success", "true");
    queryContext.commitItem();
  }

  @Override
  public String getOperationName() {
    return "";
  }
}
