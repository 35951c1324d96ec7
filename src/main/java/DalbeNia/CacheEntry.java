package DalbeNia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The objects MetadataCache holds for one table type, keyed by normalized name, with their state.
 */
class CacheEntry {
	String name;
	CacheState state = CacheState.Empty;
	private Map<String, Object> objects = Collections.synchronizedMap(new LinkedHashMap<String, Object>());

	CacheEntry(String name) {
		this.name = name;
	}

	/**
	 * A null filter drops every object (Empty); a name drops that object (Partial).
	 */
	void invalidate(String filter) {
		if (filter != null) {
			objects.remove(CacheUtil.normalize(filter));
			state = CacheState.Partial;
		} else {
			objects.clear();
			state = CacheState.Empty;
		}
	}

	/**
	 * An object added again moves to the end of the order.
	 */
	void addEntry(String key, Object value) {
		String normalizedKey = CacheUtil.normalize(key);
		objects.remove(normalizedKey);
		objects.put(normalizedKey, value);
	}

	/**
	 * As MetadataCache answers for procedures: null when the entry cannot answer completely.
	 */
	List<Object> getObjects(String filter) {
		List<Object> results = new ArrayList<Object>();
		if (filter == null) {
			synchronized (objects) {
				Iterator<Object> i = objects.values().iterator();
				while (i.hasNext()) {
					results.add(i.next());
				}
			}
		} else {
			String key = CacheUtil.normalize(filter);
			if (objects.containsKey(key)) results.add(objects.get(key));
		}
		return (filter != null || state == CacheState.Full) && (state == CacheState.Full || results.size() > 0) ? results : null;
	}
}
