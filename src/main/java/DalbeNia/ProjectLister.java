package DalbeNia;

import java.util.Hashtable;

/**
 * Lists the projects the OAuthAccessToken can see with a single request. The pageToken property
 * selects later pages.
 */
public class ProjectLister extends BigQueryResultHandler implements MetadataLoader {

  @Override
  public void execute(ConnectionProperties queryContext) throws CoreException {
    this.queryContext = queryContext;
    requireOAuthToken();

    String pageToken = StringUtil.valueOrDefault(this.queryContext.getProperty("pageToken"), "");
    String maxResults = StringUtil.valueOrDefault(this.queryContext.getProperty("maxResults"), "1000");

    StringBuilder requestUrl =
        new StringBuilder("https://www.googleapis.com/bigquery/v2/projects?maxResults=")
        .append(StringUtil.urlEncode(maxResults));
    if (!StringUtil.isEmpty(pageToken)) {
      requestUrl.append("&pageToken=").append(StringUtil.urlEncode(pageToken));
    }

    HttpRequest httpRequest = new HttpRequest(this.queryContext.getItemInfo());
    httpRequest.setUrl(requestUrl.toString());
    httpRequest.setAuthorization("Bearer " + StringUtil.valueOrDefault(this.queryContext.getProperty("OAuthAccessToken"), ""));

    HttpConnection conn = new HttpConnection(httpRequest);
    String result;
    try {
      result = new HttpExecutor().execute(conn);
    } finally {
      conn.close();
    }

    JsonSchemaParser parser = new JsonSchemaParser(this.queryContext);
    // Each element of /json/projects becomes a row, with the list fields renamed.
    Hashtable aliasMap = new Hashtable();
    aliasMap.put("/json/kind", "List_Kind");
    aliasMap.put("/json/etag", "List_Etag");
    aliasMap.put("/json/nextPageToken", "List_NextPageToken");

    parser.parse(result, aliasMap, "/json/projects", true);
  }

  @Override
  public String getOperationName() {
    return "";
  }
}
