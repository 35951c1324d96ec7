/*
 * Runs SQL statements end to end through BigQueryStatementExecutor.execute against a GoogleStandIn
 * server, which the class starts once and fills with a dataset ds and its tables. execute builds a
 * ConnectionProperties from name-value pairs, attaches the parsed statement and the parameter
 * rows, and runs it. output then flattens the schema items, result items and queued row changes
 * into one string, followed by the next-page token, so each assertion pins columns, rows and
 * paging at once. Tables are shared by all tests, and each test writes only to tables that no
 * other test reads. Translation and parameter binding are also checked directly on
 * ConnectionHandlerList, without executing.
 */
package DalbeNia;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import standin.GoogleStandIn;

/**
 * SQL statements run through BigQueryStatementExecutor.execute, as an engine runs them, against
 * the stand-in.
 */
public class StatementExecutorTest {
	private static GoogleStandIn standIn;
	/**
	 * Project p and dataset ds are what unqualified table names resolve to, as the translation
	 * test shows with `p.ds.t1`; AuditMode is job, and lastQuery depends on the job rows the
	 * connection keeps.
	 */
	private static BigQueryConnection connection = BigQueryCommandTest.connection("ProjectId", "p", "DatasetId", "ds", "AuditMode", "job");

	@BeforeClass
	public static void start() throws Exception {
		standIn = GoogleStandIn.start(0);
		// The property is set before any command runs and cleared in stop, so it holds only while
		// this class's tests run.
		System.setProperty(GoogleServiceRoot.PROPERTY, standIn.root());
		// Each statement runs as a jobs.insert query; these rows are the fixed data that the
		// select, window and parameter tests assert on.
		for (String sql : new String[] {"CREATE SCHEMA ds", "CREATE TABLE `ds.people` (id INT64, name STRING)",
				"INSERT INTO `ds.people` VALUES (1, 'ann'), (2, 'bob'), (3, 'cy'), (4, 'dee'), (5, 'eve')",
				"CREATE TABLE `ds.tagged` (id INT64, tags STRING ARRAY, ns INT64 ARRAY)",
				"INSERT INTO `ds.tagged` VALUES (1, ARRAY['a', 'b'], ARRAY[5]), (2, ARRAY['c'], ARRAY[6, 7]), (3, ARRAY[], ARRAY[8])",
				"CREATE TABLE `ds.notes` (id INT64, txt STRING)", "CREATE TABLE `ds.bulk` (id INT64, txt STRING)", "CREATE TABLE `ds.stock` (id INT64, item STRING, qty INT64)",
				"INSERT INTO `ds.stock` VALUES (1, 'nut', 10), (2, 'rivet', 20), (3, 'bolt', 25), (4, 'washer', 5), (5, 'gear', 40)",
				"CREATE TABLE `ds.orders` (id INT64, cust STRING, wk INT64, total INT64)",
				"INSERT INTO `ds.orders` VALUES (1, 'a', 1, 10), (2, 'a', 1, 20), (3, 'a', 2, 5), (4, 'b', 1, 7), (5, 'b', 2, 0)"}) {
			BigQueryCommandTest.run(connection, "Operation", "googlebigqueryJobsInsert", "Query", sql);
		}
	}

	@AfterClass
	public static void stop() {
		System.clearProperty(GoogleServiceRoot.PROPERTY);
		standIn.stop();
	}

	/**
	 * Runs the statement with the request values; parameters, when given, holds its rows.
	 */
	static ConnectionProperties execute(String sql, QueryParameters parameters, String... nameValues) throws CoreException {
		// The request values configure this one execution. The executor reads the statement and
		// the parameters from the attributes set here and leaves its results on the same context,
		// which is why the context is returned.
		ConnectionProperties context = BigQueryCommandTest.context(connection, nameValues);
		context.setAttribute("query", QueryStatement.parse(sql));
		// A null parameters attribute means the statement has no parameter rows.
		context.setAttribute("parameters", parameters);
		new BigQueryStatementExecutor().execute(context);
		return context;
	}

	/**
	 * The schema items' column names, then the rows (items, then the paged rows) with the values
	 * of the names given, then the next page's token.
	 */
	static String output(ConnectionProperties context, String... names) {
		List<String> out = new ArrayList<String>();
		for (ItemInfo item : context.getItems()) {
			// Schema items carry @isschema and contribute only their ColumnName; other items
			// contribute the named values joined by "/", for example "1/ann".
			StringBuilder row = new StringBuilder(item.get("@isschema") != null ? item.get("ColumnName") : "");
			for (int i = 0; i < names.length && item.get("@isschema") == null; i++) row.append(i > 0 ? "/" : "").append(item.get(names[i]));
			out.add(row.toString());
		}
		for (RowChange change : context.getRowQueue()) {
			StringBuilder row = new StringBuilder();
			// Queued row changes hold values by position, so each name is first mapped to its
			// index through after.columns.
			for (int i = 0; i < names.length; i++) row.append(i > 0 ? "/" : "").append(change.after.values.get((Integer) change.after.columns.get(names[i])));
			out.add(row.toString());
		}
		// A null token prints as "null", meaning there is no further page.
		return out + " " + context.getPageToken();
	}

	private static String results() {
		// The per-row outcome rows that the connection's bulk manager keeps for DML statements, as
		// lists of values.
		return connection.getBulkRowsManager().getRows(BulkRowsManager.RESULTS).toString();
	}

	@Test
	public void selectsPageByPage() throws Exception {
		String sql = "SELECT id, name FROM people ORDER BY id";
		// With the Storage API off and PageSize 2, only two rows come back and the token carries
		// the job id; the id varies between runs, so it is replaced before comparing.
		ConnectionProperties first = execute(sql, null, "Action", "Get", "UseStorageAPI", "false", "PageSize", "2");
		assertEquals("[id, name, 1/ann, 2/bob] job_standin_1|2|US|", output(first, "id", "name").replaceAll("job_standin_\\d+", "job_standin_1"));
		// Passing the token back as rows@next resumes the same results at row 3.
		ConnectionProperties next = execute(sql, null, "Action", "Get", "UseStorageAPI", "false", "PageSize", "2", "rows@next", first.getPageToken());
		assertEquals("[id, name, 3/cy, 4/dee]", output(next, "id", "name").split(" job")[0]);
		// Without PageSize, the three LIMIT rows arrive in one call and no token is left.
		assertEquals("[id, name, 1/ann, 2/bob, 3/cy] null", output(execute(sql + " LIMIT 3", null, "Action", "Get"), "id", "name"));
	}

	@Test
	public void readsWholeTablesLargeResultsAndPassthrough() throws Exception {
		String rows = "[id, name, 1/ann, 2/bob, 3/cy, 4/dee, 5/eve]";
		// With Table set and the Storage API left at its default, the token begins with
		// "storage|", so only that prefix is checked.
		ConnectionProperties storage = execute("SELECT * FROM people", null, "Table", "people", "Action", "Get");
		assertTrue(output(storage, "id", "name"), output(storage, "id", "name").startsWith(rows + " storage|"));
		assertEquals(rows + " null", output(execute("SELECT * FROM people", null, "Table", "people", "Action", "Get", "UseStorageAPI", "false"), "id", "name"));

		// The query runs into the destination table, its job is polled until DONE, and the table is read.
		standIn.bigQuery().setRunningPolls(2);
		// Two running polls make the poll loop repeat before the job is DONE; PollingInterval 0
		// removes the wait between polls.
		ConnectionProperties large = execute("SELECT id, name FROM people WHERE id > 3", null, "Action", "Get", "DestinationTable", "ds.big", "PollingInterval", "0");
		assertTrue(output(large, "id", "name").startsWith("[id, name, 4/dee, 5/eve] storage|"));

		// More rows than StorageThreshold: the query is read as an unfinished job, polled, and its
		// result read from the job's destination table.
		ConnectionProperties threshold = execute("SELECT id, name FROM people WHERE id < 5 ORDER BY id DESC", null, "Action", "Get", "StorageThreshold", "2", "PollingInterval", "0");
		assertTrue(output(threshold, "id", "name"), output(threshold, "id", "name").startsWith("[id, name, 4/dee, 3/cy, 2/bob, 1/ann] storage|"));

		// Passthrough returns the array as JSON text instead of unnesting it.
		assertEquals("[id, tags, 2/[\"c\"]] null", output(execute("SELECT id, tags FROM `ds.tagged` WHERE id = 2", null, "Action", "Get", "QueryPassthrough", "true"), "id", "tags"));
		// UnnestArrays=data: one row per array element, every combination of two arrays, nulls for
		// an empty one; the same rows and column types through the Storage API, in Avro and Arrow.
		String unnested = "[id, tags, ns, 1/a/5, 1/b/5, 2/c/6, 2/c/7, 3/null/8]";
		assertEquals(unnested + " null", output(execute("SELECT * FROM tagged", null, "Table", "tagged", "Action", "Get", "UnnestArrays", "data", "UseStorageAPI", "false"), "id", "tags", "ns"));
		for (String arrow : new String[] {"false", "true"}) {
			storage = execute("SELECT * FROM tagged", null, "Table", "tagged", "Action", "Get", "UnnestArrays", "data", "UseArrowFormat", arrow);
			assertTrue(output(storage, "id", "tags", "ns"), output(storage, "id", "tags", "ns").startsWith(unnested + " storage|"));
			// Items[2] is the ns column's schema item; its type stays long after unnesting, in
			// both formats.
			assertEquals("long", storage.getItems()[2].get("DataTypeName"));
		}
		// A column list takes the schema of its columns alone.
		assertEquals("[ns, id, 5/1, 6/2, 7/2, 8/3] null", output(execute("SELECT ns, id FROM tagged", null, "Action", "Get", "UnnestArrays", "data"), "ns", "id"));
	}

	@Test
	public void dmlCountsRows() throws Exception {
		// Action Post with InsertMode DML runs the INSERT as one statement: both rows count, and
		// results holds a single row with count 2 and an empty last value.
		assertEquals("[2] null", output(execute("INSERT INTO notes (id, txt) VALUES (1, 'x'), (2, 'y')", null, "Action", "Post", "InsertMode", "DML"), "@affectedrows"));
		assertEquals("[[true, 0, Success, CREATED, 2, ]]", results());
		// The UPDATE has no WHERE, so both rows of notes change.
		assertEquals("[2] null", output(execute("UPDATE notes SET txt = 'z'", null, "Action", "Merge"), "@affectedrows"));
		// A fully qualified table name is accepted as written; only id 2 is deleted.
		assertEquals("[1] null", output(execute("DELETE FROM `p.ds.notes` WHERE id = 2", null, "Action", "Delete", "InsertMode", "DML"), "@affectedrows"));
	}

	@Test
	public void bulkStatementsRunPerParameterRow() throws Exception {
		QueryParameters rows = new QueryParameters();
		// Null in a parameter row becomes a NULL value, which shows as 4/null in the final SELECT.
		rows.addRow("3", "p");
		rows.addRow("4", null);
		assertEquals("[2] null", output(execute("INSERT INTO bulk (id, txt) VALUES (?, ?)", rows, "Action", "Post", "InsertMode", "Streaming"), "@affectedrows"));
		// Streaming gives one result row per parameter row, each ending with its row index, 0 and
		// 1.
		assertEquals("[[True, 0, Success, CREATED, 1, 0], [True, 0, Success, CREATED, 1, 1]]", results());
		rows = new QueryParameters();
		rows.addRow("6", "r");
		rows.addRow("7", "s");
		// Legacy SQL runs the bulk INSERT as one Standard SQL statement of all the rows.
		assertEquals("[2] null", output(execute("INSERT INTO bulk (id, txt) VALUES (?, ?)", rows, "Action", "Post", "InsertMode", "DML", "UseLegacySQL", "true"), "@affectedrows"));
		rows = new QueryParameters();
		rows.addRow("u", "9");
		// The columns are listed as (txt, id), so the row ("u", "9") stores id 9 with txt u.
		assertEquals("[1] null", output(execute("INSERT INTO bulk (txt, id) VALUES (?, ?)", rows, "Action", "Post", "InsertMode", "Upload"), "@affectedrows"));
		// GCSStaging loads the rows from an object in GCSBucket that it deletes after: the bucket is
		// empty again and can be deleted.
		storage("PUT", "stage");
		// The same row is inserted a second time, which is why id 9 appears twice in the SELECT
		// below.
		assertEquals("[1] null", output(execute("INSERT INTO bulk (txt, id) VALUES (?, ?)", rows, "Action", "Post", "InsertMode", "GCSStaging", "GCSBucket", "stage", "GCSBucketFolder", "in"), "@affectedrows"));
		storage("DELETE", "stage");

		rows = new QueryParameters();
		rows.addRow("6");
		rows.addRow("8");
		// Row 6 deletes one row and row 8 matches none, so the total is 1 and the per-row results
		// show 1 and 0.
		assertEquals("[1] null", output(execute("DELETE FROM bulk WHERE id = ?", rows, "Action", "Delete", "InsertMode", "DML"), "@affectedrows"));
		assertEquals("[[True, 0, Success, DELETED, 1, 0], [True, 0, Success, DELETED, 0, 1]]", results());
		rows = new QueryParameters();
		rows.addRow("w", "3");
		rows.addRow("v", "7");
		// Each parameter row is (txt, id): id 3 becomes w and id 7 becomes v.
		assertEquals("[2] null", output(execute("UPDATE bulk SET txt = ? WHERE id = ?", rows, "Action", "Merge", "InsertMode", "DML"), "@affectedrows"));
		// Rows above id 2 trace as follows: 3 and 4 from Streaming; 6 and 7 from DML, with 6
		// deleted later; 9 twice, from Upload and GCSStaging; the UPDATE then sets 3 and 7.
		assertEquals("[id, txt, 3/w, 4/null, 7/v, 9/u, 9/u] null", output(execute("SELECT id, txt FROM bulk WHERE id > 2 ORDER BY id", null, "Action", "Get"), "id", "txt"));
		try {
			// Streaming cannot carry a bulk UPDATE, and the executor rejects the combination with
			// a CoreException.
			execute("UPDATE bulk SET txt = ? WHERE id = ?", rows, "Action", "Merge", "InsertMode", "Streaming");
			fail();
		} catch (CoreException e) {
			assertEquals("GoogleBigQuery:InsertMode=Streaming is not compatible with bulk UPDATE statements", e.getMessage());
		}
		try {
			// GCSStaging without GCSBucket is rejected with a message naming the missing setting.
			execute("INSERT INTO bulk (txt, id) VALUES (?, ?)", rows, "Action", "Post", "InsertMode", "GCSStaging");
			fail();
		} catch (CoreException e) {
			assertEquals("GoogleBigQuery:GCSBucket is required for InsertMode=GCSStaging", e.getMessage());
		}
	}

	@Test
	public void singleStatementsRunWithTheirOwnValues() throws Exception {
		QueryParameters row = new QueryParameters();
		// One parameter row binds the ? marks in order, as qty > 15 and item <> 'rivet'. That
		// leaves bolt (25) and gear (40), and drops rivet (20) and the smaller rows.
		row.addRow("15", "rivet");
		String sql = "SELECT id, item FROM stock WHERE qty > ? AND item <> ? ORDER BY id";
		assertEquals("[id, item, 3/bolt, 5/gear] null", output(execute(sql, row, "Action", "Get"), "id", "item"));
		// The same parameters also reach the query written to DestinationTable, whose result is
		// then read with a storage token.
		String large = output(execute(sql, row, "Action", "Get", "DestinationTable", "ds.picked", "PollingInterval", "0"), "id", "item");
		assertTrue(large, large.startsWith("[id, item, 3/bolt, 5/gear] storage|"));

		assertEquals("[1] null", output(execute("INSERT INTO stock (id, item, qty) VALUES (6, 'vase', 9)", null, "Action", "Post"), "@affectedrows"));
		// The rows with qty under 20 are nut 10, washer 5 and the new vase 9; each gains 5, giving
		// 15, 10 and 14.
		assertEquals("[3] null", output(execute("UPDATE stock SET qty = qty + 5 WHERE qty < 20", null, "Action", "Merge"), "@affectedrows"));
		// Only gear, at 40, is above 30.
		assertEquals("[1] null", output(execute("DELETE FROM stock WHERE qty > 30", null, "Action", "Delete"), "@affectedrows"));
		assertEquals("[id, qty, 1/15, 2/20, 3/25, 4/10, 6/14] null", output(execute("SELECT id, qty FROM stock ORDER BY id", null, "Action", "Get"), "id", "qty"));

		// DDL gives no rows; the schema and the procedure are there.
		execute("CREATE SCHEMA ds3", null, "Action", "Create");
		execute("CREATE PROCEDURE ds3.restock() BEGIN SELECT 1; END", null, "Action", "Create");
		// The dataset list reads back ds and ds3, so the CREATE SCHEMA took effect.
		assertEquals("[ds, ds3]", BigQueryCommandTest.values(BigQueryCommandTest.run(connection, "Operation", "googlebigqueryDatasetsList"), "datasetReference_datasetId").toString());
		ItemInfo params = ConnectionFactory.createConnectionWrapper();
		params.set("OAuthAccessToken", "test-token");
		// listRoutines gets a fresh wrapper holding only an access token and finds the procedure
		// in ds3.
		assertEquals("restock", BigQueryCommand.listRoutines(BigQueryCommandTest.context(connection), params, "p", "ds3").get(0).name);
		try {
			// Under Action Create, a DROP is refused with the message about supported DML.
			execute("DROP TABLE picked", null, "Action", "Create");
			fail();
		} catch (CoreException e) {
			assertEquals("GoogleBigQuery:Only INSERT, UPDATE and DELETE DML statements are supported", e.getMessage());
		}
	}

	@Test
	public void windowsAndCurdateAreRewritten() throws Exception {
		// The window becomes a join on a grouped subquery, its columns qualified with the table.
		String sql = "SELECT id, cust, SUM(total) OVER (PARTITION BY cust, wk) AS s FROM orders ORDER BY id";
		ConnectionProperties window = execute(sql, null, "Action", "Get");
		// The partitions are cust and wk: a in week 1 sums 10 and 20 to 30, a in week 2 is 5, and
		// b in weeks 1 and 2 is 7 and 0.
		assertEquals("[id, cust, s, 1/a/30, 2/a/30, 3/a/5, 4/b/7, 5/b/0] null", output(window, "id", "cust", "s"));
		assertTrue(lastQuery(), lastQuery().contains(" INNER JOIN (SELECT SUM(orders.total) AS s, orders.cust, orders.wk FROM `p.ds.orders` GROUP BY orders.cust, orders.wk) AS SUM_partition ON "));
		// Passthrough sends the OVER clause unchanged and must give the same rows as the rewrite.
		assertEquals(output(execute(sql, null, "Action", "Get", "QueryPassthrough", "true"), "id", "cust", "s"), output(window, "id", "cust", "s"));
		ConnectionProperties today = execute("SELECT {fn CURDATE()} AS today, id FROM orders WHERE id = 1", null, "Action", "Get");
		// The date comes back as ticks: whole days since 0001-01-01 times TICKS_PER_DAY, computed
		// here for today.
		long ticks = java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.of(1, 1, 1), java.time.LocalDate.now()) * BigQueryResultHandler.TICKS_PER_DAY;
		assertEquals("[today, id, " + ticks + "/1] null", output(today, "today", "id"));
		assertEquals("SELECT CURRENT_DATE() AS today, id FROM `p.ds.orders` WHERE id = 1", lastQuery());
		try {
			// A window combined with GROUP BY is refused instead of being rewritten.
			execute("SELECT cust, SUM(total) OVER (PARTITION BY cust) AS s FROM orders GROUP BY cust, total", null, "Action", "Get");
			fail();
		} catch (CoreException e) {
			assertEquals("GoogleBigQuery:Cannot use GROUP BY in a query containing OVER clause.", e.getMessage());
		}
	}

	/**
	 * The SQL of the connection's last job, as the stand-in keeps it.
	 */
	private static String lastQuery() throws CoreException {
		// Index 2 of the last QueryAuditor.JOBS row is taken as the job id, and jobs.get returns
		// its configuration holding the SQL that was sent.
		String jobId = connection.getBulkRowsManager().getRows(QueryAuditor.JOBS).lastElement().get(2);
		return BigQueryCommandTest.run(connection, "Operation", "googlebigqueryJobsGet", "JobId", jobId)[0].get("configuration_query_query");
	}

	private static void storage(String method, String bucket) throws CoreException {
		// A bare REST call, used to create the GCSStaging bucket with PUT and remove it with
		// DELETE.
		RestRequest request = new RestRequest(null);
		request.setUrl("https://storage.googleapis.com/" + bucket);
		request.setAuthorization("Bearer test-token");
		new RestClient().send(new RestConnection(request), method);
	}

	@Test
	public void translatesTableNamesAndBindsParameters() throws Exception {
		// The translator is set up directly, without executing, with data project p, types for id
		// and txt, and two parameter rows.
		ConnectionHandlerList translator = new ConnectionHandlerList();
		translator.setDataProjectId("p");
		Hashtable<String, ColumnType> columns = new Hashtable<String, ColumnType>();
		columns.put("id", new ColumnType("id", "INTEGER", "NULLABLE", 0));
		columns.put("txt", new ColumnType("txt", "STRING", "NULLABLE", 1));
		translator.setColumnTypes(columns);
		QueryParameters parameters = new QueryParameters();
		parameters.addRow("1", "a");
		parameters.addRow("2", null);
		translator.setParameters(parameters);
		ConnectionProperties context = BigQueryCommandTest.context(connection, "UseLegacySQL", "false");

		String sql = "WITH w AS (SELECT EXTRACT(YEAR FROM d) y FROM t1) SELECT * FROM w, `q.d2.t2` x JOIN d3.t3 ON x.id = t3.id WHERE 'FROM t' <> ? AND id = ?";
		// Only bare or dataset-qualified table names gain a project and dataset, so t1 and d3.t3
		// change. The CTE name w, `q.d2.t2`, the FROM inside the string literal and the FROM of
		// EXTRACT are left alone.
		assertEquals("WITH w AS (SELECT EXTRACT(YEAR FROM d) y FROM `p.ds.t1`) SELECT * FROM w, `q.d2.t2` x JOIN `p.d3.t3` ON x.id = t3.id WHERE 'FROM t' <> ? AND id = ?",
			translator.translate(connection, context, QueryStatement.parse(sql)));
		JsonBuilder json = new JsonBuilder().beginObject();
		// Only the first parameter row is bound, positionally and in the order of the marks. The
		// mark beside the literal is typed STRING and the mark on id is typed INT64, so "1" goes
		// out as STRING and "a" as INT64.
		parameters.appendTo(json);
		assertEquals("{\"parameterMode\":\"POSITIONAL\",\"queryParameters\":[{\"parameterType\":{\"type\":\"STRING\"},\"parameterValue\":{\"value\":\"1\"}},"
			+ "{\"parameterType\":{\"type\":\"INT64\"},\"parameterValue\":{\"value\":\"a\"}}]}", json.endObject().getText());
		// Legacy SQL gives the bracketed project:dataset.table form.
		assertEquals("SELECT a FROM [p:ds.t1] WHERE b = 1", translator.translate(connection, QueryStatement.parse("SELECT a FROM t1 WHERE b = 1"), BigQueryCommandTest.context(connection, "UseLegacySQL", "true"), 0, false));
		// With QueryPassthrough the text is returned untouched.
		assertEquals("SELECT a FROM t1", translator.translate(connection, QueryStatement.parse("SELECT a FROM t1"), BigQueryCommandTest.context(connection, "QueryPassthrough", "true"), 0, false));

		// One VALUES row of ? marks takes a row for each parameter row; the INSERT's columns type them.
		assertEquals("INSERT `p.ds.notes` (txt, id) VALUES (?, ?), (?, ?)", translator.translate(connection, context, QueryStatement.parse("INSERT notes (txt, id) VALUES (?, ?)")));
		// Each parameter row fills one VALUES row: the txt mark is typed STRING, the id mark
		// INT64, and the null is kept as null.
		assertEquals("[STRING, 1, INT64, a, STRING, 2, INT64, null]", bound(parameters));
		assertTrue(translator.hasInlineValues());
		// A table name starting with # is not qualified.
		assertEquals("DELETE FROM #temp WHERE id = ?", translator.translate(connection, context, QueryStatement.parse("DELETE FROM #temp WHERE id = ?")));
	}

	private static String bound(QueryParameters parameters) {
		// Each bound entry is a type and value pair, printed as "type, value".
		List<String> values = new ArrayList<String>();
		for (String[] parameter : parameters.bound) values.add(parameter[0] + ", " + parameter[1]);
		return values.toString();
	}
}
