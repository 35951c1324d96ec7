/*
 * Caches metadata in two synchronized, insertion-ordered maps. One maps upper-cased names from the
 * connection settings to CacheEntry objects, and table metadata is added to the entry keyed by its
 * upper-cased table type. The other holds procedures by normalized name under one shared
 * CacheState. Procedure lookups return null rather than a list when the cache cannot show the
 * answer is complete. invalidate lowers that state and setState raises it, but setState never
 * lowers Full.
 */
package DalbeNia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MetadataCache {
	
	// Members.
	private Map<String, CacheEntry> tables;
	/**
	 * A single-name invalidate replaces this map with a trimmed copy rather than changing it in
	 * place.
	 */
	private Map<String, Object> procedures;
	/**
	 * This state covers procedures only; each CacheEntry tracks its own state.
	 */
	private CacheState state;
	private ConnectionHandle connection;
	private ConnectionSettings options;
	
	MetadataCache(ConnectionHandle connection, ConnectionSettings options) {
		this.connection = connection;
		this.state = CacheState.Empty;
		this.procedures = Collections.synchronizedMap(new LinkedHashMap<String, Object>());
		this.tables = Collections.synchronizedMap(new LinkedHashMap<String, CacheEntry>()); 
		this.options = options;

		ObjectNames names = options.getObjectNames();
		String tableNames[] = names.getTableNames();

		for (int i = 0; i < tableNames.length; i++) {
			// Keys are upper-cased, while each entry keeps the original name. Views are added
			// after tables, so a view with the same upper-cased name replaces the table entry.
			this.tables.put(tableNames[i].toUpperCase(), new CacheEntry(tableNames[i]));
		}
		
		String viewNames[] = names.getViewNames();

		for (int i = 0; i < viewNames.length; i++) {
			this.tables.put(viewNames[i].toUpperCase(), new CacheEntry(viewNames[i]));
		}
	}
		
	/**
	 * Rules: with a null expression, all values are returned only when the state is Full, and null
	 * otherwise. With an expression, a match is returned as a one-item list; no match gives an
	 * empty list when Full and null otherwise.
	 */
	private static List<Object> filterEntries(CacheState state, String expression, Map entries) {
		
		List<Object> results = new ArrayList<Object>();
		
		if (expression == null) {
			// Iterating a synchronizedMap requires holding its lock by hand.
			synchronized (entries) {
				Iterator i = entries.entrySet().iterator();
				while (i.hasNext()) {
					Map.Entry entry = (Map.Entry)i.next();
					results.add(entry.getValue());
				}
			}
		}
		else {
			String key = CacheUtil.normalize(expression);
			if (entries.containsKey(key)) results.add(entries.get(key));
		}
		
		return (expression != null || (state == CacheState.Full)) && (state == CacheState.Full || results.size() > 0) ? results : null;
	}
	
	public ConnectionHandle getConnection() { return connection; }
	
	public void invalidate(ObjectType type, String nameFilter) {
		if (type == ObjectType.Tables) {
			// Tables and views are invalidated through the entries keyed TABLE and VIEW; nothing
			// happens when no such entry was seeded.
			if (tables.containsKey("TABLE")) tables.get("TABLE").invalidate(nameFilter);
		}
		else if (type == ObjectType.Views) {
			if (tables.containsKey("VIEW")) tables.get("VIEW").invalidate(nameFilter);
		}
		else if (type == ObjectType.Procedures) {
			if (nameFilter != null) {
				
				String key = CacheUtil.normalize(nameFilter);
				
				// Removing one procedure downgrades the state to Partial, so a later full listing
				// returns null until the state is raised again.
				Map copy = CacheUtil.copy(procedures);
				copy.remove(key);
				procedures = copy;
				state = CacheState.Partial;
			}
			else {
				// A null filter drops every procedure and resets the state to Empty.
				procedures = Collections.synchronizedMap(new LinkedHashMap<String, Object>());
				state = CacheState.Empty;
			}
		}
	}
	
	public void setState(ObjectType type, CacheState state, String[] objectNames) {
		
		if (type == ObjectType.Tables) {
			// Entries are chosen as in getTables; an entry that is already Full keeps its state.
			for (CacheEntry cache : getTables(objectNames)) {
				if (cache.state != CacheState.Full) cache.state = state;	
			}
		}
		else if (type == ObjectType.Procedures) {
			if (this.state != CacheState.Full) this.state = state;
		}
	}
	
	public void addEntry(ObjectType type, String key, Object value) {
		
		if (type == ObjectType.Tables) {
			CacheEntry cache = null;
			String tableType = ((TableMetadata)value).getTableType();
			
			// A null type files under TABLE; other types are upper-cased, so view maps to VIEW.
			if (tableType == null) tableType = "TABLE";
			else tableType = tableType.toUpperCase();

			if (tables.containsKey(tableType)) cache = tables.get(tableType);
			else assert(false);
			
			cache.addEntry(key, value);
		}
		else if (type == ObjectType.Procedures) {
			String normalizedKey = CacheUtil.normalize(key);
			// Removing before putting moves an existing key to the end of the order; a plain put
			// on an existing key would keep its old position.
			if (procedures.containsKey(normalizedKey)) {
				procedures.remove(normalizedKey);
				procedures.put(normalizedKey, value);
			}
			else {
				procedures.put(normalizedKey, value);
			}
		}
	}
	
	public List<Object> getObjects(ObjectType type, String nameFilter, String objectNames[]) {
		if (type == ObjectType.Procedures) {
			return getProcedures(nameFilter);
		}
		else if (type == ObjectType.Tables) {
			return getTableObjects(nameFilter, objectNames);
		}
		
		// Any other object type has no cache and gets null.
		return null;
	}
	
	private List<CacheEntry> getTables(String objectNames[]) {
		List<CacheEntry> results = new ArrayList<CacheEntry>();
		
		// A null array or a null first name selects every entry. Names with no entry are skipped.
		if (objectNames == null || objectNames[0] == null) {
			synchronized (tables) {
				Iterator i = tables.entrySet().iterator();
				while (i.hasNext()) {
					@SuppressWarnings("rawtypes")
					Map.Entry entry = (Map.Entry)i.next();
					results.add((CacheEntry)entry.getValue());
				}
			}
		}
		else {
			for (int j = 0; j < objectNames.length; j ++) {
				String key = objectNames[j].toUpperCase();
				if (tables.containsKey(key)) results.add(tables.get(key));
			}
		}
		
		return results;
	}
	
	private List<Object> getProcedures(String nameFilter) {
		return filterEntries(state, nameFilter, this.procedures);
	}
	
	private List<Object> getTableObjects(String filter, String objectNames[]) {
		
		List<Object> results = new ArrayList<Object>();
		List<String> names = new ArrayList<String>();	
		
		// Build List; a null array or a null first name takes every entry, as getTables does.
		if (objectNames == null || objectNames[0] == null) {
			synchronized (tables) {
				Iterator i = tables.entrySet().iterator();
				while (i.hasNext()) {
					@SuppressWarnings("rawtypes")
					Map.Entry entry = (Map.Entry)i.next();
					names.add((String)entry.getKey());
				}
			}
		}
		else {
			for (int i = 0; i < objectNames.length; i++) {
				names.add(objectNames[i].toUpperCase());
			}
		}
		
		// Walk List
		for (int i = 0; i < names.size(); i ++) {
			String name = names.get(i);		
			if (tables.containsKey(name)) {

				List<Object> objects = tables.get(name).getObjects(filter);
				
				if (objects == null) 
					return null;
				else 
					results.addAll(objects);
			}
		}
		
		return results;
	}
	
	@Override
	public MetadataCache clone() {
		// The new cache reseeds its entries from the settings, then replaces both maps with
		// CacheUtil copies of this cache's maps and takes over the procedure state.
		MetadataCache cache = new MetadataCache(connection, options);
		cache.tables = CacheUtil.copy(tables);
		cache.state = state;
		cache.procedures = CacheUtil.copy(procedures);
		return cache;
	}
}
