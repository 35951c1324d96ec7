/*
 * Lists a dataset's tables: execute checks that the OAuth token, project and dataset are set, then
 * listPage fetches one page and passes the JSON reply to JsonSchemaParser, which makes a row of
 * each element at rowPath. The list's nextPageToken comes out as List_NextPageToken, the value the
 * pageToken property takes to get the next page.
 */
package DalbeNia;

import java.util.Hashtable;

/**
 * Lists the tables and views of DatasetId in DataProjectId with a single request. The pageToken
 * property selects later pages; an unknown dataset lists nothing.
 */
public class TableLister extends BigQueryResultHandler implements MetadataLoader {

  @Override
  public void execute(ConnectionProperties queryContext) throws CoreException {
    this.queryContext = queryContext;
    requireOAuthToken();
    requireDataProjectId();
    requireDatasetId();
    listPage(datasetUrl("tables"), "/json/tables", null);
  }

  /**
   * The URL of …/projects/{DataProjectId}/datasets/{DatasetId}/{collection}.
   */
  protected String datasetUrl(String collection) {
    // DataProjectId and DatasetId are read here without checks, so callers run the require checks
    // first, as execute does.
    return PROJECTS_BASE_URL + PlatformUtil.encodePath(this.queryContext.getProperty("DataProjectId"))
        + "/datasets/" + PlatformUtil.encodePath(this.queryContext.getProperty("DatasetId")) + "/" + collection;
  }

  /**
   * Gets one page of the collection at url, whose rowPath elements become rows.
   */
  protected void listPage(String url, String rowPath, String filter) throws CoreException {
    String pageToken = StringUtil.valueOrDefault(this.queryContext.getProperty("pageToken"), "");
    // Without a maxResults property a page asks for at most 1000 entries.
    String maxResults = StringUtil.valueOrDefault(this.queryContext.getProperty("maxResults"), "1000");

    StringBuilder requestUrl = new StringBuilder(url)
        .append("?maxResults=").append(StringUtil.urlEncode(maxResults));
    // maxResults is always sent; pageToken and filter are added only when not empty.
    if (!StringUtil.isEmpty(pageToken)) {
      requestUrl.append("&pageToken=").append(StringUtil.urlEncode(pageToken));
    }
    if (!StringUtil.isEmpty(filter)) {
      requestUrl.append("&filter=").append(StringUtil.urlEncode(filter));
    }

    HttpRequest httpRequest = new HttpRequest(this.queryContext.getItemInfo());
    httpRequest.setUrl(requestUrl.toString());
    httpRequest.setAuthorization("Bearer " + StringUtil.valueOrDefault(this.queryContext.getProperty("OAuthAccessToken"), ""));

    HttpConnection conn = new HttpConnection(httpRequest);
    String result;
    try {
      result = new HttpExecutor().execute(conn);
    } catch (CoreException e) {
      // A 404 returns with no rows, which is how an unknown dataset lists nothing; any other
      // failure is rethrown once the connection is closed.
      if (conn.getStatusCode() == 404) {
        return;
      }
      throw e;
    } finally {
      conn.close();
    }

    JsonSchemaParser parser = new JsonSchemaParser(this.queryContext);
    Hashtable aliasMap = new Hashtable();
    // These list-level fields get their own column names, apart from the fields of each row.
    aliasMap.put("/json/kind", "List_Kind");
    aliasMap.put("/json/etag", "List_Etag");
    aliasMap.put("/json/nextPageToken", "List_NextPageToken");

    parser.parse(result, aliasMap, rowPath, true);
  }

  @Override
  public String getOperationName() {
    return "";
  }
}
