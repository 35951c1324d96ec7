/*
 * Streams rows into one BigQuery table by POSTing the caller's JSON Request body to the insertAll
 * endpoint, after resolving the project, dataset and table ids and checking every required
 * property. On an HTTP failure, the last response is parsed for a JSON error with this object as
 * parse handler, so handleError can raise a more specific exception before the original one is
 * rethrown. On success, the insertErrors fields of the response are mapped to columns and parsed.
 */
package DalbeNia;

import java.util.ArrayList;
import java.util.Hashtable;

public class BigQueryInsertCommand extends BigQueryResultHandler implements MetadataLoader, ParseHandler {

	@Override
	public String getOperationName() {
		return "";
	}

	@Override
	public void execute(ConnectionProperties properties) throws CoreException {
		queryContext = properties;
		// Runs before the access token is read below, so the OAuth token requirement is enforced
		// first.
		requireOAuthToken();

		String dataProjectId = PlatformUtil.defaultIfEmpty(queryContext.getProperty("DataProjectId"), "");
		String datasetId = PlatformUtil.defaultIfEmpty(queryContext.getProperty("DatasetId"), "");
		String tableId = PlatformUtil.defaultIfEmpty(queryContext.getProperty("TableId"), "");
		String request = properties.getProperty("Request");
		String loggingBatchId = properties.getProperty("LoggingBatchId");

		// Returns project, dataset and table in that order; UseLegacySQL defaults to true when
		// unset.
		String[] ids = splitTableName(dataProjectId, datasetId, tableId,
				PlatformUtil.toBoolean(queryContext.getProperty("UseLegacySQL"), true));
		String projId = ids[0];
		String dsName = ids[1];
		String tName = ids[2];

		if (PlatformUtil.isNullOrEmpty(projId)) {
			throw ErrorFactory.create("GoogleBigQueryCore",
					"DataProjectId must either be set in the connection or specified as the catalog of the table.",
					new Object[0]);
		}
		if (PlatformUtil.isNullOrEmpty(dsName)) {
			throw ErrorFactory.create("GoogleBigQueryCore",
					"DatasetId must either be set in the connection or specified as the schema of the table.",
					new Object[0]);
		}
		// Table, request and logging id have no fallback; all five checks throw before any HTTP
		// request is built.
		if (PlatformUtil.isNullOrEmpty(tName)) {
			throw new CoreException("GoogleBigQuery", "TableId required to perform streaming insert");
		}
		if (PlatformUtil.isNullOrEmpty(request)) {
			throw new CoreException("GoogleBigQuery", "Request data required to perform streaming insert");
		}
		if (PlatformUtil.isNullOrEmpty(loggingBatchId)) {
			throw new CoreException("GoogleBigQuery", "Logging ID required to perform streaming insert");
		}

		String accessToken = PlatformUtil.defaultIfEmpty(queryContext.getProperty("OAuthAccessToken"), "");
		String responseStr = "";

		JsonSchemaParser parser = new JsonSchemaParser(queryContext);
        HttpRequest req = new HttpRequest(queryContext.getContext());
		req.setLoggingId(loggingBatchId);
		// Each id is URL-encoded, so characters such as '/' cannot change the request path.
		req.setUrl("https://www.googleapis.com/bigquery/v2/projects/" + PlatformUtil.urlEncode(projId) +
			"/datasets/" + PlatformUtil.urlEncode(dsName) + "/tables/" + PlatformUtil.urlEncode(tName) + "/insertAll");
		req.setAuthorization("Bearer " + accessToken);
		req.setContentType("application/json");
		HttpConnection conn = new HttpConnection(req);
		HttpExecutor httpExecutor = new HttpExecutor();
		// Shared by both parse calls; the catch branch always throws, so the success path starts
		// with an empty table.
		Hashtable cols = new Hashtable();

		try {
			conn.setBody(request);
			responseStr = httpExecutor.send(conn, "POST");
		} catch (CoreException e) {
			String msg = httpExecutor.getLastResponse();
			parser.setHandler(this);
			cols.put("/json/error/message", "message");
			cols.put("/json/error/errors[0]/reason", "reason");
			parser.setColumns(cols);
			parser.parse(msg, cols, "/json/error", true);
			// A body without a JSON error (or no response at all) leaves the failure as it was.
			throw e;
		} finally {
			// Runs on success and on failure, including when error parsing itself throws.
			conn.close();
		}

		cols.put("/json/insertErrors/index", "index");
		cols.put("/json/insertErrors/errors/reason", "reason");
		cols.put("/json/insertErrors/errors/location", "region");
		cols.put("/json/insertErrors/errors/message", "message");

		parser.setColumns(cols); 
		parser.parse(responseStr, null, "/json/insertErrors", true); 
	}

	@Override
	public void handleError(ConnectionProperties properties) throws CoreException {
		ItemInfo err = properties.getCurrentItem();
		String reason = err.getValue("reason");
		String message = err.getValue("message");

		// A rateLimitExceeded reason becomes a RateLimitException; any other reason becomes a
		// CoreException carrying the parsed message.
		if (reason.equals("rateLimitExceeded")) {
			throw new RateLimitException("BigQuery", message);
		} else {
			throw new CoreException("BigQuery", message);
		}
	}

	/**
	 * Accepts rows and discards them.
	 */
	@Override
	public void setRows(ArrayList<ItemInfo> rows) throws CoreException {
	}
}
