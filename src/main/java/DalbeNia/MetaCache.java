package DalbeNia;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The store behind MetaCacheMetadata: metadata arrays keyed by kind (CATALOG, SCHEMA, TABLE,
 * COLUMNS, INDEXES, PROCEDURE, PARAMETERS) and catalog, schema and table, any of them null. A key
 * without an entry is a miss (CacheMissException); an entry may hold null. With a file, open()
 * loads the entries the file holds and every put is written to it too, so a later connection on
 * the same CacheLocation starts from them.
 */
public class MetaCache {
	private static final String TABLE_NAME = "MetaCache";
	private static final Vector COLUMNS = new Vector();
	private static final Hashtable<String, Class> ROW_TYPES = new Hashtable<String, Class>();
	private static final String SEPARATOR = "\u001F";
	private static final String NULL_PART = "\u001E";

	static {
		COLUMNS.add("Kind");
		COLUMNS.add("Key");
		COLUMNS.add("Value");
		ROW_TYPES.put("CATALOG", Catalog.class);
		ROW_TYPES.put("SCHEMA", Schema.class);
		ROW_TYPES.put("TABLE", Table.class);
		ROW_TYPES.put("COLUMNS", Argument.class);
		ROW_TYPES.put("INDEXES", Index.class);
		ROW_TYPES.put("PROCEDURE", Procedure.class);
		ROW_TYPES.put("PARAMETERS", ProcedureParameter.class);
	}

	private String file;
	private SqliteConnection db;
	private HashMap<String, Object> entries = new HashMap<String, Object>();
	// entry key -> parent entry key, filed by registerEntry
	private Hashtable<String, String> parents = new Hashtable<String, String>();
	private Hashtable<String, Object> locks = new Hashtable<String, Object>();

	/**
	 * A null file keeps the cache in memory only.
	 */
	public MetaCache(String file) {
		this.file = file;
	}

	/**
	 * Entries are read from memory, so a read needs no lock.
	 */
	public long getFlags() {
		return CacheFlags.DIRECT_LOOKUP;
	}

	/**
	 * The same object for the same kind and key; "ROOT" has one object whatever the key.
	 */
	public Object getReadLock(String kind, String catalog, String schema, String table) {
		String key = "ROOT".equals(kind) ? kind : key(kind, catalog, schema, table, null);
		synchronized (locks) {
			Object lock = locks.get(key);
			if (lock == null) {
				lock = new Object();
				locks.put(key, lock);
			}
			return lock;
		}
	}

	/**
	 * Reads and writes of one entry share its lock.
	 */
	public Object getWriteLock(String kind, String catalog, String schema, String table) {
		return getReadLock(kind, catalog, schema, table);
	}

	/**
	 * Files the entry under its parent entry (the parent kind with the same key).
	 */
	public void registerEntry(String catalog, String schema, String table, String parentKind, String kind) {
		parents.put(key(kind, catalog, schema, table, null), key(parentKind, catalog, schema, table, null));
	}

	public Catalog[] readCatalogs() throws CacheMissException {
		return (Catalog[])read(key("CATALOG", null, null, null, null));
	}

	public Schema[] readSchemas(String catalog) throws CacheMissException {
		return (Schema[])read(key("SCHEMA", catalog, null, null, null));
	}

	public Table[] readTables(String catalog, String schema, String table, String[] tableTypes) throws CacheMissException {
		return (Table[])read(key("TABLE", catalog, schema, table, tableTypes));
	}

	public Argument[] readColumns(String catalog, String schema, String table) throws CacheMissException {
		return (Argument[])read(key("COLUMNS", catalog, schema, table, null));
	}

	public Index[] readIndexes(String catalog, String schema, String table) throws CacheMissException {
		return (Index[])read(key("INDEXES", catalog, schema, table, null));
	}

	public Procedure[] readProcedures(String catalog, String schema, String procedure) throws CacheMissException {
		return (Procedure[])read(key("PROCEDURE", catalog, schema, procedure, null));
	}

	public ProcedureParameter[] readProcedureParameters(String catalog, String schema, String procedure) throws CacheMissException {
		return (ProcedureParameter[])read(key("PARAMETERS", catalog, schema, procedure, null));
	}

	public void putCatalogs(Catalog[] catalogs) throws Exception {
		put("CATALOG", key("CATALOG", null, null, null, null), catalogs);
	}

	public void putSchemas(String catalog, Schema[] schemas) throws Exception {
		put("SCHEMA", key("SCHEMA", catalog, null, null, null), schemas);
	}

	public void putTables(String catalog, String schema, String table, String[] tableTypes, Table[] tables) throws Exception {
		put("TABLE", key("TABLE", catalog, schema, table, tableTypes), tables);
	}

	/**
	 * A load of every table's columns (QueryFullMetadata "Columns") is split by the columns'
	 * CatalogName, SchemaName and TableName: each table gets its own entry, and the requested key
	 * keeps the columns that belong to it. Columns without those attributes belong to the key.
	 */
	public synchronized void putColumns(String catalog, String schema, String table, Argument[] columns) throws Exception {
		String requestedKey = key("COLUMNS", catalog, schema, table, null);
		if (columns != null) {
			LinkedHashMap<String, Vector<Argument>> tables = new LinkedHashMap<String, Vector<Argument>>();
			Vector<Argument> requested = new Vector<Argument>();
			for (Argument column : columns) {
				String c = PlatformUtil.nvl(column.getAttribute("CatalogName"), catalog);
				String s = PlatformUtil.nvl(column.getAttribute("SchemaName"), schema);
				String t = PlatformUtil.nvl(column.getAttribute("TableName"), table);
				if ((catalog == null || catalog.equals(c)) && (schema == null || schema.equals(s)) && (table == null || table.equals(t))) {
					requested.add(column);
				}
				String key = key("COLUMNS", c, s, t, null);
				if (!tables.containsKey(key)) {
					tables.put(key, new Vector<Argument>());
				}
				tables.get(key).add(column);
			}
			for (Map.Entry<String, Vector<Argument>> entry : tables.entrySet()) {
				if (!entry.getKey().equals(requestedKey)) {
					put("COLUMNS", entry.getKey(), entry.getValue().toArray(new Argument[0]));
				}
			}
			columns = requested.toArray(new Argument[0]);
		}
		put("COLUMNS", requestedKey, columns);
	}

	public void putIndexes(String catalog, String schema, String table, Index[] indexes) throws Exception {
		put("INDEXES", key("INDEXES", catalog, schema, table, null), indexes);
	}

	public void putProcedures(String catalog, String schema, String procedure, Procedure[] procedures) throws Exception {
		put("PROCEDURE", key("PROCEDURE", catalog, schema, procedure, null), procedures);
	}

	public void putProcedureParameters(String catalog, String schema, String procedure, ProcedureParameter[] parameters) throws Exception {
		put("PARAMETERS", key("PARAMETERS", catalog, schema, procedure, null), parameters);
	}

	/**
	 * With a file: opens it and loads its entries, or creates the cache table in a new file.
	 */
	public synchronized void open() throws Exception {
		if (file == null) {
			return;
		}
		db = SqliteCacheUtil.openDatabase(file);
		SqliteCacheUtil.configurePragmas(db);
		if (!SqliteCacheUtil.tableExists(db, TABLE_NAME)) {
			SqliteCacheUtil.createTable(db, COLUMNS, TABLE_NAME);
			return;
		}
		// rows come in the order they were written, so a key written again ends with its last value
		db.prepare(SqliteCacheUtil.buildSelectQuery("[" + TABLE_NAME + "]", null));
		db.executeQuery();
		while (db.next()) {
			entries.put(db.getString(2), decode(db.getString(1), db.getString(3)));
		}
		db.closeStatement();
	}

	public synchronized void close() throws Exception {
		if (db != null) {
			db.close();
			db = null;
		}
	}

	private synchronized Object read(String key) throws CacheMissException {
		if (!entries.containsKey(key)) {
			throw new CacheMissException(key);
		}
		return entries.get(key);
	}

	private synchronized void put(String kind, String key, Object[] rows) throws Exception {
		entries.put(key, rows);
		if (db != null) {
			Vector row = new Vector();
			row.add(kind);
			row.add(key);
			row.add(encode(rows));
			Vector batch = new Vector();
			batch.add(row);
			SqliteCacheUtil.executeBatch(db, SqliteCacheUtil.buildInsertQuery(TABLE_NAME, COLUMNS), batch);
		}
	}

	private static String key(String kind, String catalog, String schema, String table, String[] tableTypes) {
		StringBuilder key = new StringBuilder(kind);
		for (String part : new String[] { catalog, schema, table }) {
			key.append(SEPARATOR).append(part == null ? NULL_PART : part);
		}
		if (tableTypes != null) {
			key.append(SEPARATOR).append(String.join(",", tableTypes));
		}
		return key.toString();
	}

	/**
	 * The row count, then a line per row: "=" and the name (nothing for a null name), then
	 * "&" name ["=" value] per attribute, every part percent-encoded. Null stays null.
	 */
	private static String encode(Object[] rows) {
		if (rows == null) {
			return null;
		}
		StringBuilder text = new StringBuilder().append(rows.length);
		for (Object item : rows) {
			NamedItem row = (NamedItem)item;
			text.append('\n');
			if (row.name != null) {
				text.append('=').append(PlatformUtil.urlEncode(row.name));
			}
			Vector names = row.getAttributeNames("*");
			for (int i = 0; i < names.size(); i++) {
				String name = (String)names.get(i);
				String value = row.getAttribute(name);
				text.append('&').append(PlatformUtil.urlEncode(name));
				if (value != null) {
					text.append('=').append(PlatformUtil.urlEncode(value));
				}
			}
		}
		return text.toString();
	}

	private static Object[] decode(String kind, String text) throws Exception {
		if (text == null) {
			return null;
		}
		String[] lines = text.split("\n", -1);
		Class type = ROW_TYPES.get(kind);
		Object[] rows = (Object[])Array.newInstance(type, Integer.parseInt(lines[0]));
		for (int i = 0; i < rows.length; i++) {
			String[] parts = lines[i + 1].split("&", -1);
			NamedItem row = (NamedItem)type.getConstructor(String.class).newInstance(parts[0].isEmpty() ? null : decodePart(parts[0].substring(1)));
			for (int k = 1; k < parts.length; k++) {
				int equals = parts[k].indexOf('=');
				if (equals < 0) {
					row.putAttribute(decodePart(parts[k]), null);
				} else {
					row.putAttribute(decodePart(parts[k].substring(0, equals)), decodePart(parts[k].substring(equals + 1)));
				}
			}
			rows[i] = row;
		}
		return rows;
	}

	private static String decodePart(String text) {
		return java.net.URLDecoder.decode(text, java.nio.charset.StandardCharsets.UTF_8);
	}
}
