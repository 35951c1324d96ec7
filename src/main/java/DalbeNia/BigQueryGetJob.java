/*
 * Fetches one BigQuery job over REST and commits it as a row. execute stores the context and
 * checks the token and billing project before send, which reads its properties to build the URL,
 * makes the call, and hands the JSON reply to JsonSchemaParser. The aliases rename the job
 * reference's jobId and location to the JobId and Region columns. BigQueryCancelJob reuses send
 * with POST, "/cancel" and "/json/job".
 */
package DalbeNia;

import java.util.Hashtable;

/**
 * Gets the job JobId of BillingProjectId (in Region, when set): one row, the job flattened
 * (status_state, statistics_query_statementType, ...), with JobId and Region.
 */
public class BigQueryGetJob extends BigQueryResultHandler implements MetadataLoader {

  @Override
  public void execute(ConnectionProperties queryContext) throws CoreException {
    // Must come first: the checks and send read their properties from this context.
    this.queryContext = queryContext;
    requireOAuthToken();
    requireBillingProjectId();
    send("GET", "", "/json");
  }

  /**
   * Sends the request for …/jobs/{JobId}{action} and commits the job found at rowPath.
   */
  protected void send(String method, String action, String rowPath) throws CoreException {
    this.jobId = queryContext.getProperty("JobId");
    if (StringUtil.isEmpty(jobId)) {
      throw new CoreException("GoogleBigQuery", "JobId required");
    }
    this.location = queryContext.getProperty("Region");
    // With JobId "abc" and action "/cancel" this gives PROJECTS_BASE_URL + project +
    // "/jobs/abc/cancel"; both ids are path-encoded.
    String url = PROJECTS_BASE_URL + PlatformUtil.encodePath(queryContext.getProperty(BILLING_PROJECT_ID_KEY)) + "/jobs/"
        + PlatformUtil.encodePath(jobId) + action;
    if (!StringUtil.isEmpty(location)) {
      url += "?location=" + StringUtil.urlEncode(location);
    }

    RestRequest request = new RestRequest(queryContext.getHttpSettings());
    request.setUrl(url);
    request.setAuthorization("Bearer " + queryContext.getProperty(OAUTH_ACCESS_TOKEN_KEY));
    RestConnection connection = new RestConnection(request);
    String result;
    try {
      result = new RestClient().send(connection, method);
    } finally {
      // Closed in finally, so a failed call still releases the connection.
      connection.close();
    }

    Hashtable aliases = new Hashtable();
    // Keys are full paths under rowPath, e.g. "/json/jobReference/jobId" for a get or
    // "/json/job/jobReference/jobId" for a cancel.
    aliases.put(rowPath + "/jobReference/jobId", "JobId");
    aliases.put(rowPath + "/jobReference/location", "Region");
    new JsonSchemaParser(queryContext).parse(result, aliases, rowPath, true);
  }

  @Override
  public String getOperationName() {
    return "";
  }
}
