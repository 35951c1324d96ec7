/*
 * Runs BatchInsertRequest and BigQueryInsertCommand against the server's people table, whose addr
 * column is a nested row. Each test starts from an empty table with no rate limiting. sql and
 * table read the stored rows back as id:name:city strings, request builds the call parameters, and
 * insert feeds string rows through a RowReader and returns the sink's result rows. Tests that
 * point GoogleServiceRoot.PROPERTY at a proxy or a closed port set it back in finally, so later
 * tests reach the server again.
 */
package DalbeNia;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import standin.GoogleStandIn;

/**
 * Streaming inserts over insertAll against the stand-in: batched inserts with several requests in
 * flight, a rejected row through the executor, requests answering out of order, the retry path,
 * and single BigQueryInsertCommand calls.
 */
public class StreamingInsertTest {
	private static GoogleStandIn standIn;
	/**
	 * Names of the three inserted columns; addr.city fills the nested field.
	 */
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
		// Clears any rate limit left by an earlier test before the rows are deleted.
		standIn.bigQuery().setRateLimited(0);
		sql("DELETE FROM \"p.ds\".\"people\"");
	}

	private static List<String> sql(String sql) throws Exception {
		List<String> rows = new ArrayList<String>();
		// Holds the lock on the database object for the statement; only statements that return
		// rows fill the list, and null columns appear as "null".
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

	/**
	 * The pairs after the fixed properties are name, value; an odd count throws
	 * ArrayIndexOutOfBoundsException on the missing value.
	 */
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
			// Starts before the first row, so the first next() moves to row 0 and the call after
			// the last row returns false.
			int row = -1;
			public int getRowCount() { return rows.length; }
			public boolean next() { return ++row < rows.length; }
			public String getString(int column) { return rows[row][column]; }
		}, new int[] {0, 1, 2}, columns);
		List<String> results = new ArrayList<String>();
		// Without a sink there are no per-row results, so the list stays empty.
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
		// Row 1 is sent alone and the others in pairs, so result indexes restart with each
		// request; row 2's quotes and null city are stored as given.
		List<String> results = insert(request, new String[][] {{"1", new String(longName), "Oslo"}, {"2", "b \"q\"", null},
				{"3", null, "Bergen"}, {"4", "d", "Tromsø"}, {"5", "e", "Oslo"}});
		assertEquals(Arrays.asList("1:" + new String(longName) + ":Oslo", "2:b \"q\":null", "3:null:Bergen", "4:d:Tromsø", "5:e:Oslo"), table());
		// Indexes count within each request: {1}, {2, 3}, {4, 5}.
		assertEquals(Arrays.asList("True,0,Success,CREATED,1,0", "True,0,Success,CREATED,1,0", "True,0,Success,CREATED,1,1",
				"True,0,Success,CREATED,1,0", "True,0,Success,CREATED,1,1"), results);
		// With reportAffectedRows set, the count of inserted rows is written to the context's
		// first item.
		assertEquals("5", context.getItems()[0].get("@affectedrows"));
	}

	@Test
	public void aRejectedRowKeepsItsRequestOut() throws Exception {
		// Through the executor: the request with a bad row inserts none of its rows, and each row is
		// reported as insertAll lists it.
		BigQueryConnection connection = BigQueryCommandTest.connection("ProjectId", "p", "DatasetId", "ds");
		ConnectionProperties context = BigQueryCommandTest.context(connection, "Action", "Post", "InsertMode", "Streaming");
		context.setAttribute("query", QueryStatement.parse("INSERT INTO people (id, name) VALUES (?, ?)"));
		QueryParameters rows = new QueryParameters();
		rows.addRow("6", "f");
		rows.addRow("bad", "g");
		rows.addRow("8", "h");
		context.setAttribute("parameters", rows);
		// The three parameter rows go out in one request, as the result indexes 0, 1 and 2 show;
		// the bad id rejects that request, so the table stays empty.
		new BigQueryStatementExecutor().execute(context);
		assertEquals(Arrays.asList(), table());
		List<String> results = new ArrayList<String>();
		for (Vector<String> row : connection.getBulkRowsManager().getRows(BulkRowsManager.RESULTS)) results.add(String.join(",", row));
		assertEquals("True,0,,,1,0", results.get(0));
		// Only the bad row carries the failure flag and the conversion error; the other rows
		// report success with empty reason fields even though nothing was stored.
		assertTrue(results.get(1), results.get(1).matches("False,1,Data conversion error .*bad.*,SQLSTATE 22018,0,1"));
		assertEquals("True,0,,,1,2", results.get(2));
		assertEquals("0", context.getItems()[0].get("@affectedrows"));

		// Without a sink the first rejected row fails the insert.
		try {
			// With a null sink the error is thrown instead of being reported per row.
			insert(new BatchInsertRequest(new ConnectionProperties(request()), request(), null, "c3", 2, 10, 2), new String[][] {{"bad", "x", null}});
			fail();
		} catch (CoreException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Could not process bulk insert request: Data conversion error"));
		}
	}

	@Test
	public void reportsRequestsInSendOrder() throws Exception {
		// A proxy answers the request holding the bad row after the later ones.
		HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		ExecutorService threads = Executors.newCachedThreadPool();
		proxy.setExecutor(threads);
		// Forwards each body and Authorization header to the server and copies its status and body
		// back; a body holding "bad" waits 500 ms first, so its answer comes after the others.
		proxy.createContext("/", exchange -> {
			byte[] body = exchange.getRequestBody().readAllBytes();
			try {
				if (new String(body, StandardCharsets.UTF_8).contains("bad")) Thread.sleep(500);
				HttpResponse<byte[]> answer = HttpClient.newHttpClient().send(java.net.http.HttpRequest.newBuilder(URI.create(standIn.root() + exchange.getRequestURI()))
					.header("Authorization", exchange.getRequestHeaders().getFirst("Authorization")).POST(BodyPublishers.ofByteArray(body)).build(), BodyHandlers.ofByteArray());
				exchange.sendResponseHeaders(answer.statusCode(), answer.body().length);
				exchange.getResponseBody().write(answer.body());
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			exchange.close();
		});
		proxy.start();
		// The insert goes through the proxy; finally points the property back at the server and
		// stops the proxy and its threads.
		System.setProperty(GoogleServiceRoot.PROPERTY, "http://127.0.0.1:" + proxy.getAddress().getPort());
		try {
			BatchInsertRequest request = new BatchInsertRequest(new ConnectionProperties(request()), request(), new BulkRowsManager(), "c6", 2, 10, 2);
			// At 60 bytes each row goes in its own request, as the indexes of 0 show.
			request.setMaxRequestBytes(60);
			List<String> results = insert(request, new String[][] {{"bad", "a", null}, {"2", "b", null}, {"3", "c", null}});
			assertEquals(Arrays.asList("2:b:null", "3:c:null"), table());
			// The delayed request is still reported first, in send order, and only its row is
			// missing from the table.
			assertTrue(results.get(0), results.get(0).startsWith("False,1,Data conversion error"));
			assertEquals(Arrays.asList("True,0,Success,CREATED,1,0", "True,0,Success,CREATED,1,0"), results.subList(1, 3));
		} finally {
			System.setProperty(GoogleServiceRoot.PROPERTY, standIn.root());
			proxy.stop(0);
			threads.shutdown();
		}
	}

	@Test
	public void resendsFailedRequestsWithDoublingBackoff() throws Exception {
		ConnectionProperties context = new ConnectionProperties(request());
		// The next two answers come back rate limited, so the first request has to be resent; the
		// elapsed time shows that the waits before resending add up to at least 300 ms.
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
		// Only the two rows from the first part remain.
		assertEquals(2, table().size());
		// Row 3 failed in its own request (index 0); rows 4 and 5 share the request that was never
		// sent (indexes 0 and 1).
		assertEquals(Arrays.asList("False,1,This row was rejected because the project quota limit was exceeded.,null,0,0",
				"False,1,This row was never sent to BigQuery because the project quota limit was exceeded.,null,0,0",
				"False,1,This row was never sent to BigQuery because the project quota limit was exceeded.,null,0,1"), results);
	}

	@Test
	public void oneInsertAllCall() throws Exception {
		ConnectionProperties context = new ConnectionProperties(request());
		// Raw insertAll bodies: ok stores id 9 with only the nested city set, and bad has an id
		// that can't be converted.
		String ok = "{\"kind\":\"bigquery#tableDataInsertAllRequest\",\"rows\":[{\"json\":{\"id\":\"9\",\"addr\":{\"city\":\"Oslo\"}}}]}";
		String bad = "{\"kind\":\"bigquery#tableDataInsertAllRequest\",\"rows\":[{\"json\":{\"id\":\"x\"}}]}";
		assertEquals(0, context.execute((MetadataLoader)new BigQueryInsertCommand(), request("Request", ok, "LoggingBatchId", "b1")).length);
		assertEquals(Arrays.asList("9:null:Oslo"), table());

		// Each row error comes back as one item, with the row index, the reason, the column as
		// region, and the message.
		ItemInfo[] errors = context.execute((MetadataLoader)new BigQueryInsertCommand(), request("Request", bad, "LoggingBatchId", "b2"));
		assertEquals(1, errors.length);
		assertEquals("0", errors[0].get("index"));
		assertEquals("invalid", errors[0].get("reason"));
		assertEquals("id", errors[0].get("region"));
		assertTrue(errors[0].get("message").startsWith("Data conversion error"));

		// Only the next call is rate limited, so b3 has to come right after this line, and b4 then
		// gets through to the missing-table check.
		standIn.bigQuery().setRateLimited(1);
		assertFails(RateLimitException.class, "BigQuery:Exceeded rate limits", request("Request", ok, "LoggingBatchId", "b3"));
		assertFails(CoreException.class, "BigQuery:Not found: Table p:ds.nosuch", request("Request", ok, "LoggingBatchId", "b4", "TableId", "nosuch"));
		// An empty DatasetId fails with the command's own message, not with a service error.
		assertFails(CoreException.class, "GoogleBigQueryCore:DatasetId must", request("Request", ok, "LoggingBatchId", "b5", "DatasetId", ""));
		// No response at all is a failure too, not an answer without errors.
		int port;
		// Takes a free port and closes the socket, so nothing listens there and the request gets
		// no response.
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

	/**
	 * Each call uses a new context; getClass must equal the type exactly, so RateLimitException
	 * doesn't pass where CoreException is expected.
	 */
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
