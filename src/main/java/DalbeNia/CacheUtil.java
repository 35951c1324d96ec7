package DalbeNia;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Helpers of the metadata caches.
 */
public class CacheUtil {
	/**
	 * The key an object name is cached under: upper case.
	 */
	public static String normalize(String name) {
		return name.toUpperCase();
	}

	/**
	 * A synchronized copy that keeps the source's order.
	 */
	public static <K, V> Map<K, V> copy(Map<K, V> source) {
		synchronized (source) {
			return Collections.synchronizedMap(new LinkedHashMap<K, V>(source));
		}
	}
}
