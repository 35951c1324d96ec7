/*
 * Tests MetaCacheMetadata, which answers catalog, schema, table, column, index and procedure
 * lookups from a cache. It asks the DataContext it is given only when the cache lacks an answer.
 * CountingSource counts every call it answers, so each test can prove which lookups reached it.
 * Cases cover repeated lookups, a cache file reused by a new connection, and a full column load
 * filed per table. They also cover the property switches that turn caching of each kind on or off.
 */
package DalbeNia;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MetaCacheMetadataTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The live source the caller hands in; it counts the calls it answers. */
	static class CountingSource implements DataContext {
		/**
		 * Incremented by every lookup method, so a test compares it with the calls it expects.
		 */
		int calls;
		/**
		 * Starts as "-" so that a null recorded by getColumns can be told apart from no call at
		 * all.
		 */
		String columnsAskedFor = "-";

		public Catalog[] getCatalogs() { calls++; return new Catalog[] { new Catalog("proj") }; }
		public Schema[] getSchemas(String catalog) { calls++; return new Schema[] { new Schema("ds") }; }
		public Table[] getTables(String c, String s, String t, String[] types) {
			calls++;
			TableList list = new TableList();
			for (String[] row : new String[][] { { "orders", "TABLE" }, { "v_orders", "VIEW" }, { "ext", "EXTERNAL" } }) {
				// A null types array returns all three tables; otherwise only rows whose type is
				// listed are returned.
				if (types == null || PlatformUtil.contains(types, row[1])) list.add(new Table(row[0], row[1]));
			}
			return list.toArray();
		}
		public Argument[] getColumns(String c, String s, String t) {
			calls++;
			columnsAskedFor = t;
			Argument[] all = { column("orders", "id"), column("orders", "total"), column("v_orders", "id") };
			// A null table name returns all three columns, as in a full load; any name returns
			// just the two orders columns.
			return t == null ? all : new Argument[] { all[0], all[1] };
		}
		public Index[] getIndexes(String c, String s, String t) { calls++; return new Index[] { new Index("pk") }; }
		public Procedure[] getProcedures(String c, String s, String p) { calls++; return new Procedure[] { new Procedure("p") }; }
		public ProcedureParameter[] getProcedureParameters(String c, String s, String p) { calls++; return new ProcedureParameter[] { new ProcedureParameter("x") }; }
		public void initialize() {}
		public void close() {}

		/**
		 * Sets the attributes that place a column in its catalog, schema and table, plus a type
		 * attribute the cache must keep.
		 */
		static Argument column(String table, String name) {
			Argument column = new Argument(name);
			column.putAttribute("CatalogName", "proj");
			column.putAttribute("SchemaName", "ds");
			column.putAttribute("TableName", table);
			column.putAttribute("other:dataType", "STRING");
			return column;
		}
	}

	private static MetaCacheMetadata open(DataContext source, String... properties) throws Exception {
		ItemInfo props = ConnectionFactory.createConnectionWrapper();
		// Properties come as name, value pairs read two at a time.
		for (int i = 0; i < properties.length; i += 2) props.set(properties[i], properties[i + 1]);
		MetaCacheMetadata meta = new MetaCacheMetadata(new ConnectionContext(props), source);
		// Every test opens through here, so initialize runs before the first lookup.
		meta.initialize();
		return meta;
	}

	@Test
	public void metadataComesFromTheSourceOnceThenFromTheCache() throws Exception {
		CountingSource source = new CountingSource();
		// Only column caching is turned off here, leaving the other six kinds cached.
		MetaCacheMetadata meta = open(source, "cachemetadatatablecolumns", "false");
		for (int i = 0; i < 2; i++) {
			assertEquals("proj", meta.getCatalogs()[0].name);
			assertEquals("ds", meta.getSchemas("proj")[0].name);
			Table[] tables = meta.getTables("proj", "ds", null, new String[] { "TABLE", "VIEW" });
			assertEquals(2, tables.length);
			assertEquals("VIEW", tables[1].getTableType());
			assertEquals("pk", meta.getIndexes("proj", "ds", "orders")[0].name);
			assertEquals("p", meta.getProcedures("proj", "ds", null)[0].name);
			assertEquals("x", meta.getProcedureParameters("proj", "ds", "p")[0].name);
		}
		// Six kinds, each fetched once in the first pass and served from the cache in the second:
		// 6 calls.
		assertEquals(6, source.calls);
		// column caching is switched off: every call asks the source
		meta.getColumns("proj", "ds", "orders");
		meta.getColumns("proj", "ds", "orders");
		// Two column calls add two source calls: 6 + 2 = 8.
		assertEquals(8, source.calls);
		meta.close();
	}

	@Test
	public void cacheFileServesTheNextConnection() throws Exception {
		File log = new File(folder.getRoot(), "log.txt");
		// CacheLocation points at the temporary folder where cache.db is written; the log file
		// records cache hits at verbosity 2.
		String[] props = { "CacheLocation", folder.getRoot().getPath(), "Logfile", log.getPath(), "Verbosity", "2" };
		CountingSource first = new CountingSource();
		MetaCacheMetadata meta = open(first, props);
		meta.getCatalogs();
		meta.getTables("proj", "ds", null, new String[] { "VIEW" });
		meta.getColumns("proj", "ds", "orders");
		meta.close();
		// One call each for catalogs, tables and columns.
		assertEquals(3, first.calls);
		assertTrue(new File(folder.getRoot(), "cache.db").isFile());

		CountingSource second = new CountingSource();
		meta = open(second, props);
		assertEquals("proj", meta.getCatalogs()[0].name);
		Table[] views = meta.getTables("proj", "ds", null, new String[] { "VIEW" });
		assertEquals("v_orders", views[0].name);
		assertEquals("VIEW", views[0].getTableType());
		Argument[] columns = meta.getColumns("proj", "ds", "orders");
		assertEquals(2, columns.length);
		assertEquals("total", columns[1].getName());
		assertEquals("STRING", columns[1].getAttribute("other:dataType"));
		// The second source is never asked: catalogs, the VIEW list and the orders columns, with
		// their attributes, all come from cache.db.
		assertEquals(0, second.calls);
		meta.close();
		String text = new String(Files.readAllBytes(log.toPath()));
		assertTrue(text.contains("Retrieved catalog from MetaCache Success: 1 results"));
	}

	@Test
	public void fullColumnLoadIsFiledPerTable() throws Exception {
		CountingSource source = new CountingSource();
		MetaCacheMetadata meta = open(source, "QueryFullMetadata", "Tables, Columns");
		assertEquals(2, meta.getColumns("proj", "ds", "orders").length);
		// The first column request asked the source with a null table, loading every column at
		// once.
		assertNull(source.columnsAskedFor);
		Argument[] view = meta.getColumns("proj", "ds", "v_orders");
		assertEquals(1, view.length);
		assertEquals("v_orders", view[0].getAttribute("TableName"));
		// The v_orders columns are split out of that single load by their TableName attribute, so
		// the source still has only one call.
		assertEquals(1, source.calls);
	}

	@Test
	public void cacheSwitchPrecedence() {
		ItemInfo props = ConnectionFactory.createConnectionWrapper();
		props.set("CacheMetadataTable", "false");
		props.set("cachemetadatatables", "true");
		props.set("cachemetadataschemas", "false");
		props.set("cachemetadataprocedures", "maybe");
		// CacheMetadataTable=false turns off both tables and catalogs even though
		// cachemetadatatables is true. "maybe" is not read as false, so procedures stay on, and
		// kinds left unset default to on.
		CacheSettings settings = MetaCacheMetadata.createSettings(new ConnectionContext(props));
		assertFalse(settings.tables);
		assertFalse(settings.catalogs);
		assertFalse(settings.schemas);
		assertTrue(settings.indexes);
		assertTrue(settings.procedures);
		assertTrue(settings.columns);
	}
}
