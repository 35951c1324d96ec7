/*
 * Builds a table, an empty copy and a view in the server's database once for the class. It then
 * drives StorageReadSetup and RowBatchSink through one ConnectionProperties whose store is shared
 * by every test. params builds the session request, openSession takes the stream name from the
 * last returned item, and read installs a fresh buffer and collects each committed page. The tests
 * check the returned items, rows read from the start and from a later row in both formats, and
 * records kept whole as JSON text.
 */
package DalbeNia;

import static org.junit.Assert.*;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import standin.GoogleStandIn;

/**
 * The Storage API read path against the stand-in: StorageReadSetup creates the read session and
 * registers its stream, RowBatchSink reads the stream into the shared row buffer, in Arrow and in
 * Avro, as BigQueryCommand runs them (context attribute "statestore", its "rowbuffer").
 */
public class StorageReadTest {
	// name:type:mode of each column, with the record flattened and as one column
	private static final String[] FLAT = { "id:INTEGER:REQUIRED", "name:STRING:NULLABLE", "score:FLOAT:NULLABLE", "tags:INTEGER:REPEATED",
		"rec.b:STRING:NULLABLE", "rec.a:INTEGER:NULLABLE", "ts:TIMESTAMP:NULLABLE", "items:RECORD:REPEATED" };
	/**
	 * The same columns with rec left as one RECORD column, so there are seven instead of eight.
	 */
	private static final String[] RECORD = { "id:INTEGER:REQUIRED", "name:STRING:NULLABLE", "score:FLOAT:NULLABLE", "tags:INTEGER:REPEATED",
		"rec:RECORD:NULLABLE", "ts:TIMESTAMP:NULLABLE", "items:RECORD:REPEATED" };
	/**
	 * Expected rows in FLAT column order; the ARRAY[] inserted in row 2 and the NULL in row 3 both
	 * read as null, and repeated values come back as JSON text.
	 */
	private static final List<Vector<String>> ROWS = Arrays.asList(
		new Vector<String>(Arrays.asList("1", "one", "1.5", "[1,2]", "x", "7", "638397614455000000", "[{\"k\":\"a\",\"n\":1},{\"k\":\"b\",\"n\":null}]")),
		new Vector<String>(Arrays.asList("2", null, null, null, null, null, null, null)),
		new Vector<String>(Arrays.asList("3", "three", "-2.0", null, "y", null, null, null)));

	private static GoogleStandIn standIn;
	private static ConnectionProperties context;
	/**
	 * Shared by all tests: read replaces its "rowbuffer" on each call, and setup puts the
	 * session's SessionStreamHandler under the stream name.
	 */
	private static StateStore store = new StateStore();

	@BeforeClass
	public static void start() throws Exception {
		standIn = GoogleStandIn.start(0);
		// Sends the code under test to the server for the whole class; stop clears the property
		// again.
		System.setProperty(GoogleServiceRoot.PROPERTY, standIn.root());
		System.setProperty("standin.readRowsPerMessage", "2");
		context = new ConnectionProperties();
		context.setAttribute("statestore", store);
		try (Statement s = standIn.bigQuery().database().createStatement()) {
			s.execute("CREATE SCHEMA \"p.ds\"");
			s.execute("CREATE TABLE \"p.ds\".\"t\" (id BIGINT NOT NULL, name VARCHAR, score DOUBLE PRECISION, tags BIGINT ARRAY,"
				+ " rec ROW(b VARCHAR, a BIGINT), ts TIMESTAMP WITH TIME ZONE, items ROW(k VARCHAR, n BIGINT) ARRAY)");
			for (String row : new String[] { "1, 'one', 1.5, ARRAY[1, 2], ROW('x', 7), TIMESTAMP WITH TIME ZONE '2024-01-02 03:04:05.5+00', ARRAY[ROW('a', 1), ROW('b', NULL)]",
					"2, NULL, NULL, ARRAY[], NULL, NULL, ARRAY[]", "3, 'three', -2.0, NULL, ROW('y', NULL), NULL, NULL" }) {
				s.execute("INSERT INTO \"p.ds\".\"t\" VALUES (" + row + ")");
			}
			// Same columns and no rows, for the session that returns no stream name.
			s.execute("CREATE TABLE \"p.ds\".\"empty\" AS SELECT * FROM \"p.ds\".\"t\" WITH NO DATA");
			// A view, which the session request rejects with the unsupported-format message.
			s.execute("CREATE VIEW \"p.ds\".\"v\" AS SELECT id FROM \"p.ds\".\"t\"");
		}
	}

	@AfterClass
	public static void stop() {
		System.clearProperty(GoogleServiceRoot.PROPERTY);
		System.clearProperty("standin.readRowsPerMessage");
		standIn.stop();
	}

	/**
	 * The session's parameters; without flattening, the record is one column.
	 */
	private static ItemInfo params(String table, boolean arrow, boolean flatten) {
		ItemInfo params = ConnectionFactory.createConnectionWrapper();
		params.set("OAuthAccessToken", "test-token");
		params.set("BillingProjectId", "bill");
		params.set("DataProjectId", "p");
		params.set("DatasetId", "ds");
		params.set("TableId", table);
		params.set("UseLegacySQL", "false");
		params.set("UseArrowFormat", arrow + "");
		params.set("FlattenObjects", flatten + "");
		// Each '#' name is set once per column in list order; the tests expect setup to return one
		// item per column in that same order.
		for (String column : flatten ? FLAT : RECORD) {
			String[] parts = column.split(":");
			params.set("SchemaColumnName#", parts[0]);
			params.set("SchemaType#", parts[1]);
			params.set("SchemaMode#", parts[2]);
		}
		params.set("SchemaArray#", "tags");
		params.set("SchemaArray#", "items");
		return params;
	}

	private static String openSession(ItemInfo params) throws CoreException {
		ItemInfo[] items = context.execute(new StorageReadSetup(), params);
		// The stream item comes last, after the column items; for a table with no rows it carries
		// no stream name.
		return items[items.length - 1].get("StorageStreamName");
	}

	/**
	 * Reads the stream from a row into a fresh row buffer of pageSize rows; each page is taken as
	 * soon as its item is committed.
	 */
	private static List<Vector> read(ItemInfo params, String stream, int startingRow, int pageSize, List<Integer> pages) throws CoreException {
		// A new buffer on each call, so rows from an earlier read never show up in this result.
		RowBuffer buffer = new RowBuffer(pageSize, 5);
		store.put("rowbuffer", buffer);
		params.set("StorageStreamName", stream);
		params.set("StartingRow", startingRow + "");
		List<Vector> rows = new ArrayList<Vector>();
		// Runs once per committed item: it records that page's RowCount, copies the page's rows
		// and clears the buffer so the next page starts empty.
		context.runLoader(new RowBatchSink(), params, item -> {
			pages.add(Integer.parseInt(item.get("RowCount")));
			rows.addAll(buffer.getRows());
			buffer.clear();
		});
		return rows;
	}

	@Test
	public void readSessionRegistersColumnsAndStream() throws Exception {
		ItemInfo[] items = context.execute(new StorageReadSetup(), params("t", true, true));
		// Eight FLAT columns plus the stream item; items[3] is tags, a repeated INTEGER registered
		// as string, and items[5] is rec.a registered as long.
		assertEquals(9, items.length);
		assertEquals("rec.a", items[5].get("ColumnName"));
		assertEquals("long", items[5].get("DataTypeName"));
		assertEquals("string", items[3].get("DataTypeName"));
		String stream = items[8].get("StorageStreamName");
		// The session name carries the billing project "bill", not the data project p.
		assertTrue(stream, stream.startsWith("projects/bill/locations/us/sessions/"));
		assertTrue(store.get(stream) instanceof SessionStreamHandler);

		items = context.execute(new StorageReadSetup(), params("empty", false, true));
		assertEquals(8, items.length);
		assertNull(items[7].get("StorageStreamName"));

		try {
			context.execute(new StorageReadSetup(), params("missing", false, true));
			fail();
		} catch (CoreException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("Received error from service: Not found: Table p:ds.missing"));
		}
		try {
			context.execute(new StorageReadSetup(), params("v", true, true));
			fail();
		} catch (CoreException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(BigQueryResultHandler.UNSUPPORTED_STORAGE_FORMAT_MESSAGE));
		}
	}

	@Test
	public void streamRowsEqualTheTableInArrowAndAvroFromAnyRow() throws Exception {
		for (boolean arrow : new boolean[] { true, false }) {
			ItemInfo params = params("t", arrow, true);
			String stream = openSession(params);
			List<Integer> pages = new ArrayList<Integer>();
			// A page size of 2 over three rows gives pages of 2 and 1; starting at row 1 with room
			// for 100 gives the last two rows in one page.
			assertEquals(ROWS, read(params, stream, 0, 2, pages));
			assertEquals(Arrays.asList(2, 1), pages);
			assertEquals(ROWS.subList(1, 3), read(params, stream, 1, 100, pages));
			// rec.a is at index 5 in FLAT order: id, name, score, tags, rec.b, rec.a.
			assertEquals(5, ((RowBuffer)store.get("rowbuffer")).columns.get("rec.a"));
		}
	}

	@Test
	public void recordsAsJsonTextAreTheSameInArrowAndAvro() throws Exception {
		for (boolean arrow : new boolean[] { true, false }) {
			ItemInfo params = params("t", arrow, false);
			List<Vector> rows = read(params, openSession(params), 0, 100, new ArrayList<Integer>());
			// Column 4 is rec as JSON with its fields in declared order, b before a; a null record
			// reads as null, and a null field inside it as JSON null.
			assertEquals(Arrays.asList("{\"b\":\"x\",\"a\":7}", null, "{\"b\":\"y\",\"a\":null}"),
				Arrays.asList(rows.get(0).get(4), rows.get(1).get(4), rows.get(2).get(4)));
		}
	}
}
