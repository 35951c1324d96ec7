package DalbeNia;

/**
 * Bits of MetaCache.getFlags().
 */
public class CacheFlags {
	/**
	 * The cache may be read without taking the entry's lock first.
	 */
	public static final long DIRECT_LOOKUP = 0x1L;
}
