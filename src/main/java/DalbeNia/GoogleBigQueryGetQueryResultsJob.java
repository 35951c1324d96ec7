/*
 * Fetches the results of a BigQuery query job over HTTP. execute reads the connection properties,
 * requires a job id and an OAuth token, and builds the queries URL for the billing project and job
 * with any optional parameters. It then sends the request through an HttpConnection whose handler
 * is this object. Inherited handler methods parse the response. After send, finishParsing runs and
 * any pendingError stored during handling is thrown. The connection is closed whether or not the
 * request fails.
 */
package DalbeNia;

public class GoogleBigQueryGetQueryResultsJob extends BigQueryResultHandler implements MetadataLoader
{
	/**
	 * Starts true and is set false in execute when a pageToken property is present, which marks
	 * the request as a later page.
	 */
	protected boolean firstPage = true;

	@Override
	public String getOperationName()
	{
		return "";
	}

	/**
	 * Reads the results of a query job
	 * 
	 * @param connProperties
	 *            The <code>ConnectionProperties</code> object
	 * 
	 * @throws CoreException
	 */
	@Override
	public void execute(ConnectionProperties connProperties) throws CoreException
	{
		// Must be set before the checks below, because every one of them reads properties from it.
		queryContext = connProperties;

		requireOAuthToken();
		requireBillingProjectId();
		readConnectionOptions();
				
		if (PlatformUtil.isEmpty(queryContext.getProperty("JobId")))
		{
			throw (new CoreException("GoogleBigQueryOpsGetQueryResultsJobs", "You must specify the JobId for the Google BigQuery job you want to get results for."));
		}		
		if (PlatformUtil.isEmpty(queryContext.getProperty("OAuthAccessToken"))) {
			throw (new CoreException("GoogleBigQueryOpsGetQueryResultsJobs", "You must specify the OAuthAccessToken to authenticate with Google BigQuery."));
		}

		String projectId = PlatformUtil.valueOrDefault(queryContext.getProperty("BillingProjectId"), "");
		this.jobId = PlatformUtil.valueOrDefault(queryContext.getProperty("JobId"), "");
		this.location = PlatformUtil.valueOrDefault(queryContext.getProperty("Region"), "");

		// An empty string here means the matching parameter is left out of the URL.
		String pageToken = PlatformUtil.valueOrDefault(queryContext.getProperty("pageToken"), "");
		String startIndex = PlatformUtil.valueOrDefault(queryContext.getProperty("startIndex"), "");
		String maxResults = PlatformUtil.valueOrDefault(queryContext.getProperty("maxResults"), "");
		String timeout = PlatformUtil.valueOrDefault(queryContext.getProperty("timeout"), "");
		String prettyPrint = PlatformUtil.valueOrDefault(queryContext.getProperty("prettyPrint"), "");
		String oAuthAccessToken = PlatformUtil.valueOrDefault(queryContext.getProperty("OAuthAccessToken"), "");

		if (PlatformUtil.isEmpty(jobId))
			throw (new CoreException("GoogleBigQuery",
							"JobId required to read query results"));

		StringBuilder urlBuffer = (new StringBuilder("https://www.googleapis.com/bigquery/v2/projects/"))
				.append(PlatformUtil.urlEncode(projectId)).append("/queries/")
				.append(PlatformUtil.urlEncode(jobId));
		// Tracks whether the query string has begun, so the first parameter gets '?' and each
		// later one gets '&'. For example, with startIndex=10 and maxResults=50 the URL ends
		// '?startIndex=10&maxResults=50'.
		boolean hasParam = false;
		if (!PlatformUtil.isEmpty(pageToken))
		{
			urlBuffer.append(hasParam ? "&" : "?").append("pageToken=")
					.append(PlatformUtil.urlEncode(pageToken));
			hasParam = true;
		}
		if (!PlatformUtil.isEmpty(startIndex))
		{
			urlBuffer.append(hasParam ? "&" : "?").append("startIndex=")
					.append(PlatformUtil.urlEncode(startIndex));
			hasParam = true;
		}
		if (!PlatformUtil.isEmpty(maxResults))
		{
			urlBuffer.append(hasParam ? "&" : "?").append("maxResults=")
					.append(PlatformUtil.urlEncode(maxResults));
			hasParam = true;
		}
		if (!PlatformUtil.isEmpty(timeout))
		{
			// The timeout property is in seconds and is sent as milliseconds, with 30 passed as
			// toInt's default. For example, "45" gives timeoutMs=45000.
			int msTimeout = 1000 * PlatformUtil.toInt(timeout, 30); 
			// a zero timeout becomes six hours
			msTimeout = msTimeout == 0 ? SIX_HOURS_MILLIS : msTimeout;
			urlBuffer.append(hasParam ? "&" : "?").append("timeoutMs=")
					.append(msTimeout);
			hasParam = true;
		}
		
		if (!PlatformUtil.isEmpty(prettyPrint))
		{
			urlBuffer.append(hasParam ? "&" : "?").append("prettyPrint=")
					.append(PlatformUtil.urlEncode(prettyPrint));
			hasParam = true;
		}

		if (!PlatformUtil.isEmpty(location))
		{
			urlBuffer.append(hasParam ? "&" : "?").append("location=")
					.append(PlatformUtil.urlEncode(location));
			hasParam = true;
		}

		// Builds the request from the connection's HTTP context, with the assembled URL and a
		// bearer authorization header carrying the token read above.
		HttpRequest req = new HttpRequest(queryContext.getHttpContext());
		req.setUrl(urlBuffer.toString());
		req.setAuthorization("Bearer " + oAuthAccessToken);
		
		HttpConnection conn = new HttpConnection(req);

		// The handler is set and initialize is called before send, so the response goes to this
		// object's inherited parsing methods.
		conn.setHandler(this);

		initialize(this, false, true);
			
		// Tests the raw property rather than the defaulted local, so any pageToken marks this call
		// as a follow-up page.
		if (!PlatformUtil.isEmpty(queryContext.getProperty("pageToken"))) 
			firstPage = false;
		
		try
		{
			// finishParsing runs only after send returns. An error saved in pendingError during
			// handling is rethrown here, and the finally block closes the connection on success or
			// failure.
			conn.send();
			finishParsing();

			if (pendingError != null)
				throw pendingError;
		} finally
		{
			conn.close();
		}
	}
}
