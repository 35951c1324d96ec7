/*
 * Runs the BigQuery REST job classes end to end against the server started by GoogleStandIn.start,
 * whose root reaches the jobs through the GoogleServiceRoot system property. Every test shares one
 * ConnectionProperties context and the dataset ds with its events table, both set up once in
 * start, so tests reading events rely on that setup. Each job gets an ItemInfo of connection
 * parameters from params. query wraps BigQueryInsertJob, runs SQL and asserts that exactly one
 * error-free item comes back. The audit hook on the context appends project/job/location strings
 * to the shared audits list.
 */
package DalbeNia;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import standin.GoogleStandIn;

/**
 * The REST jobs (list datasets, load a table schema, insert a query job, read query results) run
 * through the context against the stand-in.
 */
public class BigQueryRestTest {
	private static GoogleStandIn standIn;
	private static ConnectionProperties context;
	/**
	 * Shared across all tests and filled by the audit hook, so insertsQueryJobs clears it before
	 * it counts entries.
	 */
	private static List<String> audits = new ArrayList<String>();

	@BeforeClass
	public static void start() throws Exception {
		standIn = GoogleStandIn.start(0);
		// Set before the setup queries run, and cleared in stop so the property does not outlive
		// this class.
		System.setProperty(GoogleServiceRoot.PROPERTY, standIn.root());
		context = new ConnectionProperties();
		// The cast gives the lambda its BigQueryAudit type; each audited job adds one
		// project/job/location string.
		context.setAttribute("bigqueryaudit", (BigQueryAudit)(project, job, location) -> audits.add(project + "/" + job + "/" + location));
		// Setup SQL creates dataset ds, then events with an array, nested rows, a timestamp
		// partition and table options, then three rows; rows 2 and 3 hold nulls and an empty array
		// for the read tests.
		for (String sql : new String[] {"CREATE SCHEMA ds",
				"CREATE TABLE `p.ds.events` (id BIGINT NOT NULL, name VARCHAR, tags VARCHAR ARRAY, addr ROW(city VARCHAR, geo ROW(lat DOUBLE PRECISION, lon DOUBLE PRECISION)),"
					+ " ts TIMESTAMP WITH TIME ZONE, d DATE) PARTITION BY DATE(ts) OPTIONS(description=\"Events\", require_partition_filter=true)",
				"INSERT INTO `ds.events` VALUES (1, 'a', ARRAY['x','y'], ROW('Oslo', ROW(59.9, 10.7)), TIMESTAMP WITH TIME ZONE '2024-01-02 03:04:05.5+00', DATE '2024-01-02'),"
					+ " (2, NULL, ARRAY[], NULL, NULL, NULL), (3, 'c', NULL, NULL, NULL, NULL)"}) {
			// A null FixedJobId leaves the job id to the job, which generates one, as
			// insertsQueryJobs checks.
			query(sql, null);
		}
	}

	@AfterClass
	public static void stop() {
		System.clearProperty(GoogleServiceRoot.PROPERTY);
		standIn.stop();
	}

	/**
	 * Starts from fixed defaults (token, project p for data and billing, dataset ds, standard SQL)
	 * and then applies nameValues as name, value pairs, so a later pair overrides a default; the
	 * array must have an even length.
	 */
	private static ItemInfo params(String... nameValues) {
		ItemInfo params = ConnectionFactory.createConnectionWrapper();
		params.set("OAuthAccessToken", "test-token");
		params.set("DataProjectId", "p");
		params.set("BillingProjectId", "p");
		params.set("DatasetId", "ds");
		params.set("UseLegacySQL", "false");
		for (int i = 0; i < nameValues.length; i += 2) {
			params.set(nameValues[i], nameValues[i + 1]);
		}
		return params;
	}

	/**
	 * jobId, when not null, fixes the job id so later result reads can name it; passing the error
	 * message as the assertion message makes a failed job report why.
	 */
	private static ItemInfo query(String sql, String jobId, String... more) throws CoreException {
		ItemInfo params = params(more);
		params.set("Query", sql);
		params.set("FixedJobId", jobId);
		ItemInfo[] items = context.execute(new BigQueryInsertJob(), params);
		assertEquals(1, items.length);
		assertNull(items[0].get("status_errorResult_message"), items[0].get("status_errorResult_message"));
		return items[0];
	}

	/**
	 * Three datasets in project lp with MaxResults 2 must come back as two pages, a1 and a2 and
	 * then a3.
	 */
	@Test
	public void listsDatasetsOverPages() throws Exception {
		for (String dataset : new String[] {"a1", "a2", "a3"}) {
			query("CREATE SCHEMA " + dataset, null, "DataProjectId", "lp", "DatasetId", dataset);
		}
		List<String> names = new ArrayList<String>();
		// An empty token requests the first page.
		String token = "";
		int pages = 0;
		do {
			ItemInfo[] items = context.execute(new DatasetLister(), params("DataProjectId", "lp", "MaxResults", "2", "PageToken", token));
			for (ItemInfo item : items) {
				names.add(item.get("datasetReference_datasetId"));
				assertEquals("bigquery#datasetList", item.get("List_Kind"));
			}
			// The next token is read from the first item, so each page needs at least one item; an
			// empty token ends the loop.
			token = items[0].get("List_NextPageToken");
			pages++;
		} while (!PlatformUtil.isEmpty(token));
		assertEquals(2, pages);
		assertEquals("[a1, a2, a3]", names.toString());
		// An unknown project yields zero items rather than an exception.
		assertEquals(0, context.execute(new DatasetLister(), params("DataProjectId", "nosuchproject")).length);
	}

	/**
	 * Nested RECORD fields are flattened onto the parent item: fields_ holds the first child,
	 * fields_1_ the second, and the prefix repeats per level, so addr.geo.lat is read as
	 * fields_1_fields_name.
	 */
	@Test
	public void loadsTableSchemaWithNestedFieldsAndPartitioning() throws Exception {
		ItemInfo[] items = context.execute(new TableSchemaLoader(), params("TableId", "ds.events"));
		assertEquals(6, items.length);
		assertEquals("id INTEGER REQUIRED", items[0].get("name") + " " + items[0].get("Type") + " " + items[0].get("mode"));
		assertEquals("tags STRING REPEATED", items[2].get("name") + " " + items[2].get("type") + " " + items[2].get("mode"));
		ItemInfo addr = items[3];
		assertEquals("RECORD", addr.get("type"));
		assertEquals("city", addr.get("fields_name"));
		assertEquals("geo", addr.get("fields_1_name"));
		assertEquals("lat FLOAT", addr.get("fields_1_fields_name") + " " + addr.get("fields_1_fields_type"));
		assertEquals("lon", addr.get("fields_1_fields_1_name"));
		// The table's partitioning, filter requirement, description and type are copied onto every
		// column item.
		for (ItemInfo item : items) {
			assertEquals("ts DAY true Events TABLE", item.get("TimePartitionField") + " " + item.get("TimePartitionType") + " "
				+ item.get("FilterRequired") + " " + item.get("TableDescription") + " " + item.get("Table_Type"));
		}
		// Legacy SQL names use the project:dataset.table form; a missing table gives zero items,
		// not an error.
		assertEquals(0, context.execute(new TableSchemaLoader(), params("TableId", "p:ds.missing", "UseLegacySQL", "true")).length);
	}

	@Test
	public void insertsQueryJobs() throws Exception {
		audits.clear();
		ItemInfo select = query("SELECT COUNT(*) AS n FROM `ds.events`", null);
		// Generated job ids share a fixed prefix.
		assertTrue(select.get("JobId").startsWith("Acme"));
		assertEquals("US DONE SELECT", select.get("Region") + " " + select.get("status_state") + " " + select.get("statistics_query_statementType"));
		// Exactly one audit entry is expected, built as project/jobId/location by the hook set up
		// in start.
		assertEquals("[p/" + select.get("JobId") + "/US]", audits.toString());

		query("CREATE TABLE `ds.scores` (who VARCHAR, score BIGINT)", null);
		// With IsDML set, numDmlAffectedRows counts the two inserted rows.
		ItemInfo dml = query("INSERT INTO `p.ds.scores` VALUES ('x', 5), ('y', 7)", null, "IsDML", "true");
		assertEquals("INSERT 2", dml.get("statistics_query_statementType") + " " + dml.get("statistics_query_numDmlAffectedRows"));

		// DestinationTable ds.top writes the query result to a new table, which TableSchemaLoader
		// must then find.
		ItemInfo copy = query("SELECT who FROM `ds.scores` WHERE score > 6", "copyjob", "DestinationTable", "ds.top");
		assertEquals("top", copy.get("configuration_query_destinationTable_tableId"));
		ItemInfo[] columns = context.execute(new TableSchemaLoader(), params("TableId", "ds.top"));
		assertEquals("who", columns[0].get("name"));

		// Called directly rather than through query, because the failure comes back as item
		// fields, not an exception, and query would fail on it.
		ItemInfo[] failed = context.execute(new BigQueryInsertJob(), params("Query", "SELECT nothing FROM nowhere"));
		assertEquals("invalidQuery", failed[0].get("status_errorResult_reason"));
		// Without BillingProjectId the job is billed to the data project.
		assertEquals("DONE", query("SELECT 1 AS one", null, "BillingProjectId", "").get("status_state"));
	}

	@Test
	public void readsQueryResultsInPages() throws Exception {
		query("SELECT id, name, tags, addr, ts, d FROM `ds.events` ORDER BY id", "readjob");
		ItemInfo[] items = context.execute(new GoogleBigQueryGetQueryResultsJob(), params("JobId", "readjob", "MaxResults", "2"));
		assertEquals(8, items.length);
		String[] types = new String[6];
		for (int i = 0; i < 6; i++) {
			assertEquals("true", items[i].get("@isschema"));
			types[i] = items[i].get("ColumnName") + ":" + items[i].get("DataTypeName");
		}
		// Arrays and records are typed string and carry JSON text.
		assertEquals("[id:long, name:string, tags:string, addr:string, ts:datetime, d:date]", java.util.Arrays.toString(types));
		ItemInfo first = items[6];
		assertEquals("1", first.get("id"));
		assertEquals("[\"x\",\"y\"]", first.get("tags"));
		assertEquals("{\"city\":\"Oslo\",\"geo\":{\"lat\":59.9,\"lon\":10.7}}", first.get("addr"));
		// The timestamp is expected as its microsecond count plus EPOCH_OFFSET_MICROS, times 10,
		// which gives units of 100 nanoseconds.
		assertEquals((1704164645500000L + BigQueryResultHandler.EPOCH_OFFSET_MICROS) * 10 + "", first.get("ts"));
		// Dates follow the same scheme: the day count plus EPOCH_OFFSET_DAYS, times TICKS_PER_DAY.
		assertEquals((19724 + BigQueryResultHandler.EPOCH_OFFSET_DAYS) * BigQueryResultHandler.TICKS_PER_DAY + "", first.get("d"));
		// In row 2 the NULL name comes back absent, while the empty array becomes the JSON text
		// [].
		assertNull(items[7].get("name"));
		assertEquals("[]", items[7].get("tags"));
		// The context now holds a token joining job id, next page 2 and region US with |; the next
		// call instead passes page and region as separate parameters.
		assertEquals("readjob|2|US|", context.getPageToken());

		ItemInfo[] last = context.execute(new GoogleBigQueryGetQueryResultsJob(), params("JobId", "readjob", "PageToken", "2", "Region", "US"));
		assertEquals(7, last.length);
		assertEquals("3", last[6].get("id"));
		// Row 3's NULL array stays null, unlike row 2's empty array.
		assertNull(last[6].get("tags"));
	}

	@Test
	public void queryResultErrorsReachTheCaller() throws Exception {
		query("SELECT id FROM `ds.events`", "slowjob");
		// Marks the job slow on the server so the results call reports it as not complete.
		standIn.bigQuery().setSlow("slowjob", true);
		List<ItemInfo> received = new ArrayList<ItemInfo>();
		try {
			// runLoader streams items to the callback, so the error item arrives before the
			// exception is thrown.
			context.runLoader(new GoogleBigQueryGetQueryResultsJob(), params("JobId", "slowjob"), received::add);
			fail();
		} catch (CoreException e) {
			assertTrue(e.getMessage().contains("Query did not complete synchronously"));
		}
		assertEquals(1, received.size());
		// The error item carries @iserror together with the job's region and id.
		assertEquals("true US slowjob", received.get(0).get("@iserror") + " " + received.get(0).get("Region") + " " + received.get(0).get("JobId"));

		standIn.bigQuery().setSlow("slowjob", false);
		// A 10-byte cap forces the response-too-large error; the finally block restores the 10 MiB
		// cap so later tests are unaffected.
		standIn.bigQuery().setMaxResultBytes(10);
		try {
			context.execute(new GoogleBigQueryGetQueryResultsJob(), params("JobId", "slowjob"));
			fail();
		} catch (CoreException e) {
			// The exception text is the HTTP status and the server's message joined by a colon.
			assertEquals("403:Response too large to return. Consider setting allowLargeResults to true in your job configuration. For more information, see https://cloud.google.com/bigquery/troubleshooting-errors", e.getMessage());
		} finally {
			standIn.bigQuery().setMaxResultBytes(10 * 1024 * 1024);
		}
	}

	/**
	 * The same JSON is fed once in a single chunk and once a byte at a time, which splits the
	 * two-byte é and cuts every token; both event logs must match.
	 */
	@Test
	public void streamingParserKeepsTokensCutBetweenPieces() throws Exception {
		String json = "{\"a\": [1, -2.5e3, true, null], \"s\": \"q\\\"\u00e9\\u0041\", \"o\": {}}";
		StringBuilder whole = new StringBuilder(), pieces = new StringBuilder();
		feed(json.getBytes(StandardCharsets.UTF_8), json.length() * 2, whole);
		feed(json.getBytes(StandardCharsets.UTF_8), 1, pieces);
		// In the log, < plus text opens an element (an object, array or member key), text plus >
		// closes it, and scalar values appear bare.
		assertEquals("<{ <a <[ 1 -2.5e3 true null ]> a> <s \"q\\\"\u00e9\\u0041\" s> <o <{ }> o> }>", whole.toString().trim());
		assertEquals(whole.toString(), pieces.toString());
		assertEquals("q\"\u00e9A", JsonEventParser.decodeValue("\"q\\\"\u00e9\\u0041\""));
	}

	/**
	 * Decodes the bytes in chunks of the given size and passes each decoded run straight to the
	 * parser, so tokens and characters may break at any chunk edge.
	 */
	private static void feed(byte[] bytes, int size, StringBuilder log) throws Exception {
		JsonEventParser parser = new JsonEventParser(new JsonEventListener() {
			public void onStartElement(String text) { log.append(" <").append(text); }
			public void onEndElement(String text) { log.append(' ').append(text).append('>'); }
			public void onCharacters(String text) { log.append(' ').append(text); }
		});
		ByteTextDecoder decoder = new ByteTextDecoder("utf-8", (chars, offset, count) -> {
			parser.input(chars, offset, count);
			parser.parse();
		});
		for (int i = 0; i < bytes.length; i += size) {
			decoder.decode(bytes, i, Math.min(size, bytes.length - i));
		}
		// flush must come last to emit any bytes the decoder still holds back from the final
		// chunk.
		decoder.flush();
	}
}
