/*
 * Checks three caches: MetadataCache in memory, whose answers depend on a CacheState kept per
 * object type and type filter; the SQLite helpers in SqliteCacheUtil; and LazySourceMap, which
 * reads properties files on first use and writes its changes back. Each test gets its own
 * TemporaryFolder, so files never carry over between tests.
 */
package DalbeNia;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CacheStoresTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void metadataCacheAnswersByState() {
		MetadataCache cache = new MetadataCache(null, new ConnectionSettings());
		Table orders = new Table("orders", "TABLE");
		cache.addEntry(ObjectType.Tables, "orders", orders);
		cache.addEntry(ObjectType.Tables, "v_orders", new Table("v_orders", "view"));
		// Partial lists are no answer; a named hit is
		assertNull(cache.getObjects(ObjectType.Tables, null, null));
		// Name lookup ignores case in both the name and the type filter.
		assertEquals(Arrays.asList(orders), cache.getObjects(ObjectType.Tables, "ORDERS", new String[] { "table" }));
		// While the type is not Full, a miss is null, because an absent entry cannot be told from
		// one not yet loaded.
		assertNull(cache.getObjects(ObjectType.Tables, "missing", new String[] { "TABLE" }));
		cache.setState(ObjectType.Tables, CacheState.Full, new String[] { "TABLE" });
		// Once TABLE is marked Full, a miss is a definite empty list.
		assertEquals(0, cache.getObjects(ObjectType.Tables, "missing", new String[] { "TABLE" }).size());
		// Being Full for TABLE alone does not answer an unfiltered request.
		assertNull(cache.getObjects(ObjectType.Tables, null, null));
		cache.setState(ObjectType.Tables, CacheState.Full, null);
		assertEquals(2, cache.getObjects(ObjectType.Tables, null, null).size());
		// Full with null types answers both a null filter and a filter holding only null.
		assertEquals(2, cache.getObjects(ObjectType.Tables, null, new String[] { null }).size());
		cache.invalidate(ObjectType.Views, "v_orders");
		// After v_orders is invalidated through Views, a VIEW-filtered list is no longer answered,
		// while the TABLE list still returns its one entry.
		assertNull(cache.getObjects(ObjectType.Tables, null, new String[] { "VIEW" }));
		assertEquals(1, cache.getObjects(ObjectType.Tables, null, new String[] { "TABLE" }).size());

		cache.addEntry(ObjectType.Procedures, "p1", "one");
		cache.addEntry(ObjectType.Procedures, "p2", "two");
		// P1 replaces p1 as the same name in another case, and the replacement lists after p2.
		cache.addEntry(ObjectType.Procedures, "P1", "one again");
		// The clone taken here still holds p2 after the original is invalidated below.
		MetadataCache copy = cache.clone();
		assertNull(cache.getObjects(ObjectType.Procedures, null, null));
		cache.setState(ObjectType.Procedures, CacheState.Full, null);
		assertEquals(Arrays.asList("two", "one again"), cache.getObjects(ObjectType.Procedures, null, null));
		cache.invalidate(ObjectType.Procedures, "p2");
		// Invalidating one name drops the Full state, so lists turn null while named lookups still
		// hit.
		assertNull(cache.getObjects(ObjectType.Procedures, null, null));
		assertEquals(Arrays.asList("one again"), cache.getObjects(ObjectType.Procedures, "p1", null));
		// A null name clears every procedure entry.
		cache.invalidate(ObjectType.Procedures, null);
		assertNull(cache.getObjects(ObjectType.Procedures, "p1", null));
		assertEquals(Arrays.asList("two"), copy.getObjects(ObjectType.Procedures, "p2", null));
	}

	@Test
	public void sqliteCacheDatabase() throws Exception {
		SqliteConnection conn = SqliteCacheUtil.openDatabase(folder.getRoot().getPath());
		assertTrue(new File(folder.getRoot(), "cache.db").isFile());
		SqliteCacheUtil.configurePragmas(conn);
		Vector cols = new Vector(Arrays.asList("id", "order"));
		// createTable and buildInsertQuery take raw names with a space or the word order, while
		// buildSelectQuery below is given the table and the where clause already bracket-quoted.
		SqliteCacheUtil.createTable(conn, cols, "cache rows");
		Vector rows = new Vector();
		rows.add(new Vector(Arrays.asList("1", "a")));
		// The apostrophe must survive the batch insert intact.
		rows.add(new Vector(Arrays.asList("2", "it's")));
		SqliteCacheUtil.executeBatch(conn, SqliteCacheUtil.buildInsertQuery("cache rows", cols), rows);
		conn.prepare(SqliteCacheUtil.buildSelectQuery("[cache rows]", "[id]='2'"));
		conn.executeQuery();
		assertTrue(conn.next());
		// Columns are numbered from 1, so 2 is the order column.
		assertEquals("it's", conn.getString(2));
		assertFalse(conn.next());
		assertTrue(SqliteCacheUtil.tableExists(conn, "cache rows"));
		// a missing table named like a sqlite_master column
		assertFalse(SqliteCacheUtil.tableExists(conn, "name"));
		SqliteCacheUtil.dropTable(conn, "cache rows");
		assertFalse(SqliteCacheUtil.tableExists(conn, "cache rows"));
		SqliteCacheUtil.closeQuietly(conn);
	}

	@Test
	public void anEmptyBatchInsertsNothing() throws Exception {
		SqliteConnection conn = SqliteCacheUtil.openDatabase(folder.getRoot().getPath());
		Vector cols = new Vector(Arrays.asList("id"));
		SqliteCacheUtil.createTable(conn, cols, "rows");
		// An empty row vector must neither fail nor insert a row.
		SqliteCacheUtil.executeBatch(conn, SqliteCacheUtil.buildInsertQuery("rows", cols), new Vector());
		// A null where clause selects all rows.
		conn.prepare(SqliteCacheUtil.buildSelectQuery("[rows]", null));
		conn.executeQuery();
		assertFalse(conn.next());
		SqliteCacheUtil.closeQuietly(conn);
	}

	@Test
	public void lazySourceMapLoadsEachStoreOnFirstUse() throws Exception {
		File first = new File(folder.getRoot(), "first.properties");
		HashMap<String, String> locations = new HashMap<String, String>();
		locations.put("colour", "first.properties");
		locations.put("size", "first.properties");
		locations.put("count", "second.properties");
		// locations maps each key to the file that stores it, and nothing is read at construction.
		LazySourceMap map = new LazySourceMap(new LoadContext(folder.getRoot().getPath()), locations);
		// written after the map was made: the store is read on first use
		try (FileWriter out = new FileWriter(first)) {
			out.write("colour=red\nsize=10\n");
		}
		assertEquals("red", map.getValue("colour"));
		try (FileWriter out = new FileWriter(first)) {
			out.write("colour=blue\nsize=12\n");
		}
		// The first read kept the file's contents, so the rewrite on disk is not seen.
		assertEquals("red", map.getValue("colour"));
		assertEquals("10", map.getValue("size"));
		assertTrue(map.contains("count"));
		assertFalse(map.contains("weight"));
		// contains goes by the locations map, while getValue finds nothing because
		// second.properties does not exist yet.
		assertNull(map.getValue("count"));
		map.setInt("count", 3);
		// weight has no file in locations, so the reload below does not find it.
		map.setValue("weight", "5");
		map.remove("colour");
		assertNull(map.getValue("colour"));

		// A new map reads the files again: setInt wrote second.properties, and remove rewrote
		// first.properties from the held copy, so size is 10, not the 12 on disk.
		LazySourceMap reloaded = new LazySourceMap(new LoadContext(folder.getRoot().getPath()), locations);
		assertEquals("3", reloaded.getValue("count"));
		assertNull(reloaded.getValue("weight"));
		assertEquals("10", reloaded.getValue("size"));
	}

	@Test
	public void keysSharingAFileKeepEachOthersValues() throws Exception {
		HashMap<String, String> locations = new HashMap<String, String>();
		locations.put("owner", "team.properties");
		locations.put("oncall", "team.properties");
		LazySourceMap map = new LazySourceMap(new LoadContext(folder.getRoot().getPath()), locations);
		// Both keys live in team.properties, so removing owner rewrites that file, and the oncall
		// value set just before must survive.
		map.setValue("owner", "ann");
		map.setInt("oncall", 7);
		map.remove("owner");
		assertEquals("7", new LazySourceMap(new LoadContext(folder.getRoot().getPath()), locations).getValue("oncall"));
	}
}
