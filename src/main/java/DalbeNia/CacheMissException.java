package DalbeNia;

/**
 * Thrown by a MetaCache read when it holds no entry for the key; an entry that holds null is
 * returned as null instead.
 */
public class CacheMissException extends Exception {
	public CacheMissException(String key) {
		super("No cache entry: " + key);
	}
}
