/*
 * Fetches one page of the datasets in the DataProjectId project from the BigQuery v2 REST datasets
 * endpoint and feeds the JSON reply to JsonSchemaParser, one row per element of "datasets". The
 * OAuth token and data project are checked first, and the query string is built from the all,
 * maxResults and pageToken properties. A 404 ends the call quietly with no rows.
 */
package DalbeNia;

import java.util.Hashtable;

public class DatasetLister extends BigQueryResultHandler implements MetadataLoader {

  @Override
  public void execute(ConnectionProperties queryContext) throws CoreException {
    this.queryContext = queryContext;
    
    requireOAuthToken();
    requireDataProjectId();
    
    String dataProjectId = StringUtil.valueOrDefault(this.queryContext.getProperty("DataProjectId"), "");
    // "all" defaults to true, so hidden datasets are included unless the property says otherwise.
    boolean showAll = StringUtil.toBoolean(queryContext.getProperty("all"), true);
    String pageToken = StringUtil.valueOrDefault(this.queryContext.getProperty("pageToken"), "");
    // maxResults is passed through as text, URL-encoded but not checked as a number. It defaults
    // to 1000.
    String maxResults =  StringUtil.valueOrDefault(this.queryContext.getProperty("maxResults"), "1000");

    StringBuilder requestUrl = 
        new StringBuilder("https://www.googleapis.com/bigquery/v2/projects/")
        .append(StringUtil.urlEncode(dataProjectId))
        .append("/datasets?all=")
        .append(showAll ? "True" : "False")
        .append("&maxResults=").append(StringUtil.urlEncode(maxResults));
    
    // pageToken is added only when it is non-empty. Passing back the nextPageToken from a previous
    // reply, surfaced as List_NextPageToken, fetches the following page.
    if (!StringUtil.isEmpty(pageToken)) {
      requestUrl.append("&pageToken=").append(StringUtil.urlEncode(pageToken));
    }
    
    String accessToken = StringUtil.valueOrDefault(this.queryContext.getProperty("OAuthAccessToken"), "");

    // Create HTTP Request
    HttpRequest httpRequest = new HttpRequest(this.queryContext.getItemInfo());
    httpRequest.setUrl(requestUrl.toString());
    httpRequest.setAuthorization("Bearer " + accessToken);

    HttpConnection conn = new HttpConnection(httpRequest);
    HttpExecutor executor = new HttpExecutor();
    String result = "";
    
    try {
      result = executor.execute(conn);
    } catch (CoreException e) {
      // The status code is read inside catch, before the finally block closes the connection. A
      // 404 therefore yields an empty result instead of an error, and every other failure is
      // rethrown.
      if (conn.getStatusCode() == 404) {
        return;
      }
      throw e;
    } finally {
      // Cleanup the connection
      conn.close();
    }

    JsonSchemaParser parser = new JsonSchemaParser(this.queryContext);
    // The list-level fields kind, etag and nextPageToken are exposed under the List_ names given
    // here.
    Hashtable aliasMap = new Hashtable();
    aliasMap.put("/json/kind", "List_Kind");
    aliasMap.put("/json/etag", "List_Etag");
    aliasMap.put("/json/nextPageToken", "List_NextPageToken");

    parser.parse(result, aliasMap, "/json/datasets", true);
  }

  @Override
  public String getOperationName() {
    return "";
  }
}
