package DalbeNia;

import java.util.Hashtable;

/**
 * Objects a connection keeps between requests (the context attribute "statestore"): the Storage
 * read sessions' stream handlers under their stream names, row iterators, the shared "rowbuffer".
 * Safe to use from several threads.
 */
public class StateStore {
	private final Hashtable<String, Object> entries = new Hashtable<String, Object>();

	public void put(String key, Object value) {
		entries.put(key, value);
	}

	public Object get(String key) {
		return entries.get(key);
	}

	public void remove(String key) {
		entries.remove(key);
	}
}
