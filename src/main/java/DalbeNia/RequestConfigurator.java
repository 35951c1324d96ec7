package DalbeNia;

/**
 * Fills a request with its connection's settings: every connection property the request does not
 * set, except DatasetId, which the command applies itself once it knows the operation; the
 * DataProjectId and BillingProjectId from ProjectId where neither request nor connection sets
 * them; and InsertStrategy, the lower-cased InsertMode ("streaming", "dml", "upload",
 * "gcsstaging").
 */
public class RequestConfigurator {
	public static void configure(ConnectionProperties context, ItemInfo params) throws CoreException {
		BigQueryConnection connection = (BigQueryConnection) context.getAttribute("connection");
		if (connection != null) {
			ItemInfo settings = ConnectionFactory.wrapConnection(connection.getProperties());
			settings.set("DatasetId", null);
			params.addDefaults(settings);
		}
		for (String name : new String[] {"DataProjectId", "BillingProjectId"}) {
			if (PlatformUtil.isEmpty(params.get(name))) {
				params.set(name, params.get("ProjectId"));
			}
		}
		if (PlatformUtil.isEmpty(params.get("InsertStrategy")) && !PlatformUtil.isEmpty(params.get("InsertMode"))) {
			params.set("InsertStrategy", params.get("InsertMode").toLowerCase());
		}
	}
}
