package DalbeNia;

import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import standin.GoogleStandIn;

/**
 * Streaming inserts over insertAll against the stand-in: batched inserts with several requests in
 * flight, rejected rows, the retry path, and single BigQueryInsertCommand calls.
 */
public class StreamingInsertTest {
	private static GoogleStandIn standIn;
	private static final String[] COLUMNS = {"id", "name", "addr.city"};

	@BeforeClass
	public static void start() throws Exception {
		standIn = GoogleStandIn.start(0);
		System.setProperty(GoogleServiceRoot.PROPERTY, standIn.root());
		sql("CREATE SCHEMA \"p.ds\"");
		sql("CREATE TABLE \"p.ds\".\"people\" (id BIGINT NOT NULL, name VARCHAR, addr ROW(city VARCHAR, zip VARCHAR))");
	}

	@AfterClass
	public static void stop() {
		System.clearProperty(GoogleServiceRoot.PROPERTY);
		standIn.stop();
	}

	@Before
	public void clean() throws Exception {
		standIn.bigQuery().setRateLimited(0);
		sql("DELETE FROM \"p.ds\".\"people\"");
	}

	private static List<String> sql(String sql) throws Exception {
		List<String> rows = new ArrayList<String>();
		synchronized (standIn.bigQuery().database()) {
			try (Statement s = standIn.bigQuery().database().createStatement()) {
				if (s.execute(sql)) {
					ResultSet rs = s.getResultSet();
					while (rs.next()) rows.add(rs.getString(1) + ":" + rs.getString(2) + ":" + rs.getString(3));
				}
			}
		}
		return rows;
	}

	private static List<String> table() throws Exception {
		return sql("SELECT id, name, (addr).city FROM \"p.ds\".\"people\" ORDER BY id");
	}

	private static ItemInfo request(String... nameValues) {
		ItemInfo request = ConnectionFactory.createConnectionWrapper();
		request.set("OAuthAccessToken", "test-token");
		request.set("DataProjectId", "p");
		request.set("DatasetId", "ds");
		request.set("TableId", "people");
		for (int i = 0; i < nameValues.length; i += 2) request.set(nameValues[i], nameValues[i + 1]);
		return request;
	}

	/** Inserts the rows; the sink's result rows come back joined with ','. */
	private static List<String> insert(BatchInsertRequest request, String[][] rows) throws CoreException {
		Argument[] columns = new Argument[COLUMNS.length];
		for (int i = 0; i < columns.length; i++) columns[i] = new Argument(COLUMNS[i]);
		request.insertRows(new BaseInsertRequest.RowReader() {
			int row = -1;
			public int getRowCount() { return rows.length; }
			public boolean next() { return ++row < rows.length; }
			public String getString(int column) { return rows[row][column]; }
		}, new int[] {0, 1, 2}, columns);
		List<String> results = new ArrayList<String>();
		if (request.resultSink != null) {
			for (Vector<String> row : ((BulkRowsManager)request.resultSink).getRows(BulkRowsManager.RESULTS)) results.add(String.join(",", row));
		}
		return results;
	}

	@Test
	public void streamsRowsInBatchesWithSeveralInFlight() throws Exception {
		ConnectionProperties context = new ConnectionProperties(request());
		BatchInsertRequest request = new BatchInsertRequest(context, request(), new BulkRowsManager(), "c1", 2, 10, 2);
		request.reportAffectedRows = true;
		// About two rows fit in a body; the first row alone is larger than that.
		request.setMaxRequestBytes(200);
		char[] longName = new char[300];
		Arrays.fill(longName, 'x');
		List<String> results = insert(request, new String[][] {{"1", new String(longName), "Oslo"}, {"2", "b \"q\"", null},
				{"3", null, "Bergen"}, {"4", "d", "Tromsø"}, {"5", "e", "Oslo"}});
		assertEquals(Arrays.asList("1:" + new String(longName) + ":Oslo", "2:b \"q\":null", "3:null:Bergen", "4:d:Tromsø", "5:e:Oslo"), table());
		assertEquals(Arrays.asList("True,0,Success,CREATED,1,0", "True,0,Success,CREATED,1,1", "True,0,Success,CREATED,1,2",
				"True,0,Success,CREATED,1,3", "True,0,Success,CREATED,1,4"), results);
		assertEquals("5", context.getItems()[0].get("@affectedrows"));
	}

	@Test
	public void reportsRejectedRowsWithTheirIndex() throws Exception {
		ConnectionProperties context = new ConnectionProperties(request());
		BatchInsertRequest request = new BatchInsertRequest(context, request(), new BulkRowsManager(), "c2", 2, 10, 2);
		request.reportAffectedRows = true;
		List<String> results = insert(request, new String[][] {{"6", "f", null}, {"bad", "g", null}, {"8", "h", null}});
		assertEquals(Arrays.asList("6:f:null", "8:h:null"), table());
		assertEquals("True,0,Success,CREATED,1,0", results.get(0));
		assertTrue(results.get(1), results.get(1).matches("False,1,Data conversion error .*bad.*,SQLSTATE 22018,0,1"));
		assertEquals("True,0,Success,CREATED,1,2", results.get(2));
		assertEquals("2", context.getItems()[0].get("@affectedrows"));

		// Without a sink the first rejected row fails the insert.
		try {
			insert(new BatchInsertRequest(context, request(), null, "c3", 2, 10, 2), new String[][] {{"bad", "x", null}});
			fail();
		} catch (CoreException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Could not process bulk insert request: Data conversion error"));
		}
	}

	@Test
	public void resendsFailedRequestsWithDoublingBackoff() throws Exception {
		ConnectionProperties context = new ConnectionProperties(request());
		standIn.bigQuery().setRateLimited(2);
		long started = System.currentTimeMillis();
		List<String> results = insert(new BatchInsertRequest(context, request(), new BulkRowsManager(), "c4", 2, 100, 3), new String[][] {{"1", "a", null}, {"2", "b", null}});
		assertTrue(System.currentTimeMillis() - started >= 300);
		assertEquals(Arrays.asList("1:a:null", "2:b:null"), table());
		assertEquals(Arrays.asList("True,0,Success,CREATED,1,0", "True,0,Success,CREATED,1,1"), results);

		// Out of retries: the failed request's rows and the rows never sent are reported, in order.
		standIn.bigQuery().setRateLimited(10);
		BatchInsertRequest request = new BatchInsertRequest(context, request(), new BulkRowsManager(), "c5", 1, 10, 2);
		request.setMaxRequestBytes(100);
		results = insert(request, new String[][] {{"3", "c", null}, {"4", "d", null}, {"5", "e", null}});
		assertEquals(2, table().size());
		assertEquals(Arrays.asList("False,1,This row was rejected because the project quota limit was exceeded.,null,0,0",
				"False,1,This row was never sent to BigQuery because the project quota limit was exceeded.,null,0,1",
				"False,1,This row was never sent to BigQuery because the project quota limit was exceeded.,null,0,2"), results);
	}

	@Test
	public void oneInsertAllCall() throws Exception {
		ConnectionProperties context = new ConnectionProperties(request());
		String ok = "{\"kind\":\"bigquery#tableDataInsertAllRequest\",\"rows\":[{\"json\":{\"id\":\"9\",\"addr\":{\"city\":\"Oslo\"}}}]}";
		String bad = "{\"kind\":\"bigquery#tableDataInsertAllRequest\",\"rows\":[{\"json\":{\"id\":\"x\"}}]}";
		assertEquals(0, context.execute((MetadataLoader)new BigQueryInsertCommand(), request("Request", ok, "LoggingBatchId", "b1")).length);
		assertEquals(Arrays.asList("9:null:Oslo"), table());

		ItemInfo[] errors = context.execute((MetadataLoader)new BigQueryInsertCommand(), request("Request", bad, "LoggingBatchId", "b2"));
		assertEquals(1, errors.length);
		assertEquals("0", errors[0].get("index"));
		assertEquals("invalid", errors[0].get("reason"));
		assertEquals("id", errors[0].get("region"));
		assertTrue(errors[0].get("message").startsWith("Data conversion error"));

		standIn.bigQuery().setRateLimited(1);
		assertFails(RateLimitException.class, "BigQuery:Exceeded rate limits", request("Request", ok, "LoggingBatchId", "b3"));
		assertFails(CoreException.class, "BigQuery:Not found: Table p:ds.nosuch", request("Request", ok, "LoggingBatchId", "b4", "TableId", "nosuch"));
		assertFails(CoreException.class, "GoogleBigQueryCore:DatasetId must", request("Request", ok, "LoggingBatchId", "b5", "DatasetId", ""));
		// No response at all is a failure too, not an answer without errors.
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		System.setProperty(GoogleServiceRoot.PROPERTY, "http://127.0.0.1:" + port);
		try {
			assertFails(CoreException.class, "HTTP request to", request("Request", ok, "LoggingBatchId", "b6"));
		} finally {
			System.setProperty(GoogleServiceRoot.PROPERTY, standIn.root());
		}
	}

	private static void assertFails(Class<? extends CoreException> type, String message, ItemInfo request) {
		try {
			new ConnectionProperties().execute((MetadataLoader)new BigQueryInsertCommand(), request);
			fail(message);
		} catch (CoreException e) {
			assertEquals(e.getMessage(), type, e.getClass());
			assertTrue(e.getMessage(), e.getMessage().startsWith(message));
		}
	}
}
