/*
 * Builds datasets ds and ds2 once, through googlebigqueryJobsInsert commands that must each finish
 * DONE: a nested table, tables partitioned by date, by range and by ingestion time, two plain
 * tables and a view. Every test shares one BigQueryConnection made by the BigQueryCommandTest
 * helpers, and columns gives each call a fresh context, so parameters from one assertion never
 * reach the next.
 */
package DalbeNia;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import standin.GoogleStandIn;

/**
 * Column metadata through ColumnSchemaBuilder, and information_schema TABLES through TablesQuery,
 * against the stand-in.
 */
public class ColumnMetadataTest {
	private static GoogleStandIn standIn;
	/**
	 * PrimaryKeyIdentifiers pairs dataset.table=column entries joined by ;, which is why id in
	 * ds.people and k in ds2.t2 report IsKey true.
	 */
	private static BigQueryConnection connection = BigQueryCommandTest.connection("ProjectId", "p", "DatasetId", "ds", "PrimaryKeyIdentifiers", "ds.people=id;ds2.t2=k");

	@BeforeClass
	public static void start() throws Exception {
		standIn = GoogleStandIn.start(0);
		System.setProperty(GoogleServiceRoot.PROPERTY, standIn.root());
		for (String sql : new String[] {"CREATE SCHEMA ds", "CREATE SCHEMA ds2",
				"CREATE TABLE `ds.people` (id INT64 NOT NULL, name STRING, addr ROW(city STRING, geo ROW(lat FLOAT64)), tags STRING ARRAY)",
				"CREATE TABLE `ds.events` (id INT64, dt DATE) PARTITION BY dt OPTIONS(require_partition_filter=true)",
				"CREATE TABLE `ds.ranged` (id INT64) PARTITION BY RANGE_BUCKET(id, GENERATE_ARRAY(0, 100, 10))",
				"CREATE TABLE `ds.ingested` (v STRING) PARTITION BY _PARTITIONDATE",
				"CREATE TABLE `ds2.t1` (a STRING)", "CREATE TABLE `ds2.t2` (k INT64, b STRING)", "CREATE VIEW `ds2.v` AS SELECT k FROM `ds2.t2`"}) {
			assertEquals("DONE", BigQueryCommandTest.run(connection, "Operation", "googlebigqueryJobsInsert", "Query", sql)[0].get("status_state"));
		}
	}

	@AfterClass
	public static void stop() {
		System.clearProperty(GoogleServiceRoot.PROPERTY);
		standIn.stop();
	}

	/**
	 * Runs ColumnSchemaBuilder on a new context built from the name, value pairs and returns the
	 * items it leaves there.
	 */
	private static ItemInfo[] columns(String... nameValues) throws CoreException {
		ConnectionProperties context = BigQueryCommandTest.context(connection, nameValues);
		new ColumnSchemaBuilder().execute(context);
		return context.getItems();
	}

	@Test
	public void describesOneTable() throws Exception {
		// The standard name, the project-qualified name and the legacy project:dataset form must
		// all yield the same rows.
		for (String[] name : new String[][] {{"TableName", "ds.people"}, {"TableName", "p.ds.people"}, {"TableName", "p:ds.people", "UseLegacySQL", "true"}}) {
			ItemInfo[] rows = columns(name);
			// Record fields are flattened to dotted names, and only those set other:aggregate; the
			// NOT NULL id is the only required, non-nullable and key column.
			assertEquals(Arrays.asList("id/long/true/false/true/false", "name/string/false/true/false/false", "addr.city/string/false/true/false/true",
					"addr.geo.lat/double/false/true/false/true", "tags/string/false/true/false/false"),
				BigQueryCommandTest.values(rows, "ColumnName", "DataTypeName", "IsRequired", "IsNullable", "IsKey", "other:aggregate"));
			// TableName echoes the name as given, hence name[1] in the expected string, and
			// Description is empty.
			assertEquals(name[1] + "/p/ds/TABLE/", BigQueryCommandTest.values(rows, "TableName", "CatalogName", "SchemaName", "other:tableType", "Description").get(0));
		}
		ItemInfo tags = columns("TableName", "ds.people")[4];
		// An array column keeps its BigQuery type and REPEATED mode and lists itself in
		// other:arrayAncestors.
		assertEquals("STRING/REPEATED/tags", tags.get("other:dataType") + "/" + tags.get("other:mode") + "/" + tags.get("other:arrayAncestors"));
		// Kept whole, the record is one string column.
		assertEquals(Arrays.asList("id/INTEGER/long", "name/STRING/string", "addr/RECORD/string", "tags/STRING/string"),
			BigQueryCommandTest.values(columns("TableName", "ds.people", "FlattenObjects", "false"), "ColumnName", "other:dataType", "DataTypeName"));
	}

	@Test
	public void marksPartitionColumns() throws Exception {
		// Only the partitioning column gets partition values; the others read null.
		assertEquals(Arrays.asList("id/null/null/null", "dt/DATE/DAY/true"),
			BigQueryCommandTest.values(columns("TableName", "ds.events"), "ColumnName", "other:partitionKind", "other:partitionResolution", "other:partitionFilterReq"));
		// A range partition reports the start, end and step from GENERATE_ARRAY(0, 100, 10).
		assertEquals("id/RANGE/0/100/10", BigQueryCommandTest.values(columns("TableName", "ds.ranged"), "ColumnName", "other:partitionKind",
			"other:partitionRangeMin", "other:partitionRangeMax", "other:partitionRangeInterval").get(0));
		// Ingestion-time partitioning adds two read-only pseudo-columns after the real ones, and
		// only _PARTITIONTIME carries the INGESTION kind.
		assertEquals(Arrays.asList("v/STRING/false/null", "_PARTITIONDATE/DATE/true/null", "_PARTITIONTIME/TIMESTAMP/true/INGESTION"),
			BigQueryCommandTest.values(columns("TableName", "ds.ingested"), "ColumnName", "other:dataType", "IsReadOnly", "other:partitionKind"));
	}

	@Test
	public void describesEveryTableOfADatasetAndViewsByQuery() throws Exception {
		// With only SchemaName, every table of ds2 is described in name order, and only the view's
		// columns are read-only.
		assertEquals(Arrays.asList("a/t1/false/false/TABLE", "k/t2/true/false/TABLE", "b/t2/false/false/TABLE", "k/v/false/true/VIEW"),
			BigQueryCommandTest.values(columns("SchemaName", "ds2"), "ColumnName", "TableName", "IsKey", "IsReadOnly", "other:tableType"));
		// By default the view's schema is refreshed and carries this description; with
		// RefreshViewSchemas false its column is no longer read-only.
		assertEquals("k/ds2.v/INTEGER/This view schema was generated from RefreshViewSchemas",
			BigQueryCommandTest.values(columns("TableName", "ds2.v"), "ColumnName", "TableName", "other:dataType", "Description").get(0));
		assertEquals("k/false/VIEW", BigQueryCommandTest.values(columns("TableName", "ds2.v", "RefreshViewSchemas", "false"), "ColumnName", "IsReadOnly", "other:tableType").get(0));

		ConnectionProperties context = BigQueryCommandTest.context(connection);
		// Builds request parameters for a direct BigQueryQueryJob run; a bad query must surface as
		// an exception whose message starts with status 400.
		ItemInfo params = BigQueryCommand.prepareRequest(context, true);
		BigQueryCommand.applyDefaultProjects(params, null, null);
		params.set("Query", "SELECT nothing FROM nowhere");
		try {
			context.execute(new BigQueryQueryJob(), params);
			fail();
		} catch (CoreException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("400:"));
		}
	}

	@Test
	public void listsInformationSchemaTables() throws Exception {
		// CREATE_TIME is requested but reads null for every table.
		ColumnDefinition[] columns = {new ColumnDefinition("TABLE_SCHEMA", "VARCHAR"), new ColumnDefinition("TABLE_NAME", "VARCHAR"),
			new ColumnDefinition("TABLE_TYPE", "VARCHAR"), new ColumnDefinition("CREATE_TIME", "DATETIME")};
		TablesQuery query = new TablesQuery(new InformationSchemata(BigQueryCommandTest.context(connection)), null, columns);
		// With a null schemaName every schema is listed, sorted by schema and then table; tables
		// report BASE TABLE and views report VIEW.
		assertEquals("[ds/events/BASE TABLE/null, ds/ingested/BASE TABLE/null, ds/people/BASE TABLE/null, ds/ranged/BASE TABLE/null, "
			+ "ds2/t1/BASE TABLE/null, ds2/t2/BASE TABLE/null, ds2/v/VIEW/null]", read(query.listTables()));
		// The schema filter ignores case, so DS2 matches ds2.
		query.schemaName = "DS2";
		assertEquals("[ds2/t1/BASE TABLE/null, ds2/t2/BASE TABLE/null, ds2/v/VIEW/null]", read(query.listTables()));
		query.schemaName = "none";
		// An unknown schema gives an empty result, not an error.
		assertEquals("[]", read(query.listTables()));
	}

	/** The rows a result sends, each as its values joined with "/". */
	private static String read(QueryResult result) throws Exception {
		final List<String> rows = new ArrayList<String>();
		// The proxy acts only on onRow, which starts a new row, and onRowData, which appends
		// args[3] decoded as UTF-8 and puts a / before every column whose index in args[0] is
		// above 0; any other call returns null.
		result.fetch((QueryResultListener)Proxy.newProxyInstance(ColumnMetadataTest.class.getClassLoader(), new Class[] {QueryResultListener.class}, (proxy, method, args) -> {
			if (method.getName().equals("onRow")) rows.add("");
			if (method.getName().equals("onRowData")) {
				String value = args[3] == null ? "null" : new String((byte[])args[3], "UTF-8");
				rows.set(rows.size() - 1, rows.get(rows.size() - 1) + ((int)args[0] > 0 ? "/" : "") + value);
			}
			return null;
		}));
		return rows.toString();
	}
}
