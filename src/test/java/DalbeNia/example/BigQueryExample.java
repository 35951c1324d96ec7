package DalbeNia.example;

import DalbeNia.BigQueryCommand;
import DalbeNia.BigQueryStatementExecutor;
import DalbeNia.BigQueryConnection;
import DalbeNia.ConnectionFactory;
import DalbeNia.ConnectionProperties;
import DalbeNia.GoogleBigQueryGetQueryResultsJob;
import DalbeNia.GoogleServiceRoot;
import DalbeNia.ItemInfo;
import DalbeNia.QueryStatement;
import DalbeNia.RowChange;
import DalbeNia.StateStore;
import standin.GoogleStandIn;

/**
 * The library as an engine drives it: one connection, and a context per operation run through
 * BigQueryCommand.execute, or per statement through BigQueryStatementExecutor.execute. Without
 * -DDalbeNia.googleRoot it starts the stand-in itself.
 */
public class BigQueryExample {
	private static BigQueryConnection connection;
	private static StateStore store = new StateStore();

	public static void main(String[] args) throws Exception {
		GoogleStandIn standIn = null;
		if (System.getProperty(GoogleServiceRoot.PROPERTY) == null) {
			standIn = GoogleStandIn.start(0);
			System.setProperty(GoogleServiceRoot.PROPERTY, standIn.root());
		}
		try {
			connection = new BigQueryConnection(item("OAuthAccessToken", "example-token", "ProjectId", "demo", "DatasetId", "shop", "UseLegacySQL", "false"));
			for (String sql : new String[] {"CREATE SCHEMA shop", "CREATE TABLE `shop.orders` (id INT64, item STRING, qty INT64)",
					"INSERT INTO `shop.orders` VALUES (1, 'apple', 3), (2, 'pear', 1), (3, 'plum', 7), (4, 'fig', 2), (5, 'kiwi', 4)"}) {
				print("insert job", run("Operation", "googlebigqueryJobsInsert", "Query", sql), "JobId", "status_state", "statistics_query_statementType");
			}
			print("projects", run("Operation", "googlebigqueryProjectsList"), "id");
			print("datasets", run("Operation", "googlebigqueryDatasetsList"), "id");
			print("tables", run("Operation", "googlebigqueryTablesList"), "tableReference_tableId", "type");

			String jobId = run("Operation", "googlebigqueryJobsInsert", "Query", "SELECT item, qty FROM `shop.orders` WHERE qty > 2 ORDER BY id")[0].get("JobId");
			print("job", run("Operation", "googlebigqueryJobsGet", "JobId", jobId), "JobId", "status_state", "statistics_query_statementType");
			ConnectionProperties results = new ConnectionProperties();
			print("results", results.execute(new GoogleBigQueryGetQueryResultsJob(), item("OAuthAccessToken", "example-token", "BillingProjectId", "demo", "JobId", jobId)), "item", "qty");

			// The whole table read through the Storage API two rows to a page, as an engine pages a
			// SELECT: each page's next token is handed back as rows@next for the page after it.
			String token = null;
			for (int number = 1; number == 1 || token != null; number++) {
				ConnectionProperties page = context("Table", "orders", "Action", "Get", "StoragePageSize", "2", "rows@next", token);
				page.setAttribute("query", QueryStatement.parse("SELECT * FROM orders"));
				new BigQueryStatementExecutor().execute(page);
				System.out.println("storage page " + number + ":");
				for (RowChange change : page.getRowQueue()) System.out.println("  " + change.after.values);
				token = page.getPageToken();
			}
		} finally {
			if (standIn != null) standIn.stop();
		}
	}

	static ItemInfo item(String... nameValues) {
		ItemInfo item = ConnectionFactory.createConnectionWrapper();
		for (int i = 0; i < nameValues.length; i += 2) item.set(nameValues[i], nameValues[i + 1]);
		return item;
	}

	/**
	 * Runs one operation in a new context with the attributes the command reads.
	 */
	static ItemInfo[] run(String... nameValues) throws Exception {
		ConnectionProperties context = context(nameValues);
		new BigQueryCommand().execute(context);
		return context.getItems();
	}

	static ConnectionProperties context(String... nameValues) {
		ConnectionProperties context = new ConnectionProperties(item(nameValues));
		context.setAttribute("connection", connection);
		context.setAttribute("behavior", 0);
		context.setAttribute("statestore", store);
		return context;
	}

	static void print(String title, ItemInfo[] rows, String... columns) {
		System.out.println(title + ":");
		for (ItemInfo row : rows) {
			if (row.get("@isschema") != null) continue;
			StringBuilder line = new StringBuilder(" ");
			for (String column : columns) line.append(' ').append(row.get(column));
			System.out.println(line);
		}
	}
}
