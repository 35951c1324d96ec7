/*
 * Fetches a BigQuery table's metadata from the REST tables endpoint and hands the JSON response to
 * a schema parser, together with a map of selected table properties. The project, dataset and
 * table ids are read from connection properties and must all be non-empty; the error messages
 * state that the ids can also come from the table's catalog and schema. A 404 response ends the
 * call quietly with nothing parsed, and any other request failure propagates. The connection is
 * closed on every path.
 */
package DalbeNia;

import java.util.Hashtable;

/**
 * This class handles connecting to Google BigQuery and retrieving the schema and properties of a table
 */
public class TableSchemaLoader extends BigQueryResultHandler implements MetadataLoader
{
	public TableSchemaLoader()
	{
	}

  
	@Override
	public String getOperationName()
	{
		return "";		
	}
	@Override
	public void execute(ConnectionProperties info) throws CoreException
	{
		// This must be set first, because every property read below goes through it.
		queryContext = info;
		requireOAuthToken();
		// Missing properties default to empty strings, so the emptiness checks below catch them;
		// UseLegacySQL defaults to true and is passed to the splitting.
		String[] ids = splitTableName(PlatformUtil.defaultIfNull(queryContext.getProperty("DataProjectId"),""),PlatformUtil.defaultIfNull(queryContext.getProperty("DatasetId"),""),
				PlatformUtil.defaultIfNull(queryContext.getProperty("TableId"),""),PlatformUtil.toBoolean(queryContext.getProperty("UseLegacySQL"),true));
		String projectId = ids[0];
		String datasetId = ids[1];
		String tableId = ids[2];
		if (PlatformUtil.isEmpty(projectId)) throw ErrorFactory.create("GoogleBigQueryCore","DataProjectId must either be set in the connection or specified as the catalog of the table.");
		if (PlatformUtil.isEmpty(datasetId)) throw ErrorFactory.create("GoogleBigQueryCore","DatasetId must either be set in the connection or specified as the schema of the table.");
		if (PlatformUtil.isEmpty(tableId)) throw new CoreException("GoogleBigQuery","TableId required to get table schema");
		String token = PlatformUtil.defaultIfNull(queryContext.getProperty("OAuthAccessToken"),"");
		String json = "";
		HttpRequest request = new HttpRequest(queryContext.getContext());
		request.setUrl("https://www.googleapis.com/bigquery/v2/projects/" + PlatformUtil.encodePath(projectId) + "/datasets/" + PlatformUtil.encodePath(datasetId) + "/tables/" + PlatformUtil.encodePath(tableId));
		request.setAuthorization("Bearer " + token);
		HttpConnection connection = new HttpConnection(request);
		HttpExecutor executor = new HttpExecutor();
		try
		{
			json = executor.execute(connection,"GET");
		}
		catch (CoreException e)
		{
			// The response code is read here, before finally disconnects the connection.
			if (connection.getResponseCode() == 404)
			{
				return; // table doesn't exist
			}
			throw e;
		}
		finally
		{
			// This also runs on the 404 return and when the exception is rethrown.
			connection.disconnect();
		}
		JsonSchemaParser parser = new JsonSchemaParser(queryContext);
		// Add information properties
		Hashtable<String,String> parts = new Hashtable();
		parts.put("/json/kind","Table_Kind");
		parts.put("/json/etag","Table_Etag");
		parts.put("/json/type","Table_Type");
		parts.put("/json/description","TableDescription");
		parts.put("/json/requirePartitionFilter","FilterRequired");
		parts.put("/json/timePartitioning/field","TimePartitionField");
		parts.put("/json/timePartitioning/type","TimePartitionType");
		parts.put("/json/rangePartitioning/field","RangePartitionField");		
		parts.put("/json/rangePartitioning/range/start","RangePartitionStart");
		parts.put("/json/rangePartitioning/range/end","RangePartitionEnd");
		parts.put("/json/rangePartitioning/range/interval","RangePartitionInterval");
		// This is reached only after a successful GET, so json here always holds the response
		// body.
		parser.parse(json,parts,"/json/schema/fields",true);
	}

}
