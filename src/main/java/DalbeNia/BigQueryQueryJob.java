package DalbeNia;

/**
 * Runs Query synchronously through POST /projects/{BillingProjectId}/queries and reads the reply
 * as a query result: one column item per schema field (ColumnName, other:dataType, other:mode),
 * then the rows. DatasetId (in DataProjectId) is the default dataset; MaxResults, ApiTimeout
 * (milliseconds), Region, UseLegacySQL (false when unset), UseQueryCache and DryRun are passed on.
 * The job the query ran as is recorded with the audit object found under "bigqueryaudit". The
 * values the statement's translation bound go as positional query parameters.
 */
public class BigQueryQueryJob extends BigQueryResultHandler implements MetadataLoader
{
	@Override
	public String getOperationName()
	{
		return "";
	}

	@Override
	public void execute(ConnectionProperties connProperties) throws CoreException
	{
		// Assigned first because every property read below goes through queryContext.
		queryContext = connProperties;

		requireOAuthToken();
		requireBillingProjectId();
		readConnectionOptions();

		String query = queryContext.getProperty("Query");
		if (PlatformUtil.isEmpty(query))
		{
			throw (new CoreException("GoogleBigQuery", "Query required to run a query"));
		}
		String projectId = PlatformUtil.valueOrDefault(queryContext.getProperty("BillingProjectId"), "");
		String dataProjectId = PlatformUtil.valueOrDefault(queryContext.getProperty("DataProjectId"), projectId);
		String datasetId = queryContext.getProperty("DatasetId");
		String maxResults = queryContext.getProperty("MaxResults");
		String timeout = queryContext.getProperty("ApiTimeout");
		String region = queryContext.getProperty("Region");
		String oAuthAccessToken = PlatformUtil.valueOrDefault(queryContext.getProperty("OAuthAccessToken"), "");

		JsonBuilder json = new JsonBuilder().beginObject();
		json.property("kind").value("bigquery#queryRequest");
		json.property("query").value(query);
		json.writeValue("useLegacySql", PlatformUtil.toBooleanString(PlatformUtil.toBoolean(queryContext.getProperty("UseLegacySQL"), false)));
		if (!PlatformUtil.isEmpty(maxResults))
		{
			json.writeValue("maxResults", "" + PlatformUtil.parseInt(maxResults, 0));
		}
		if (!PlatformUtil.isEmpty(timeout))
		{
			json.writeValue("timeoutMs", "" + PlatformUtil.parseInt(timeout, 0));
		}
		if (!PlatformUtil.isEmpty(datasetId))
		{
			appendDefaultDataset(dataProjectId, datasetId, json);
		}
		if (!PlatformUtil.isEmpty(region))
		{
			json.property("location").value(region);
		}
		json.writeValue("useQueryCache", PlatformUtil.toBooleanString(PlatformUtil.toBoolean(queryContext.getProperty("UseQueryCache"), true)));
		json.writeValue("dryRun", PlatformUtil.toBooleanString(PlatformUtil.toBoolean(queryContext.getProperty("DryRun"), false)));
		QueryParameters parameters = (QueryParameters) queryContext.getObject("parameters");
		if (parameters != null)
		{
			parameters.appendTo(json);
		}
		json.endObject();

		HttpRequest req = new HttpRequest(queryContext.getHttpContext());
		req.setUrl(PROJECTS_BASE_URL + PlatformUtil.encodePath(projectId) + "/queries");
		req.setAuthorization("Bearer " + oAuthAccessToken);
		req.setContentType("application/json");

		HttpConnection conn = new HttpConnection(req);
		conn.setBody(json.getText());
		conn.setHandler(this);

		// With PreferAsync the columns wait for the rows: a result with more pages than this one
		// is read as an unfinished job instead, from the job's destination table.
		deferColumns = PlatformUtil.toBoolean(queryContext.getProperty("PreferAsync"), false);
		// The reply names the job the query ran as; it is audited when an auditor is set.
		initialize(this, queryContext.getObject("bigqueryaudit") != null, true);

		try
		{
			conn.send("POST");
			finishParsing();

			// An error recorded during parsing is rethrown only after parsing finishes.
			if (pendingError != null)
				throw pendingError;
		} finally
		{
			conn.close();
		}
	}
}
