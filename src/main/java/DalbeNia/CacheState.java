package DalbeNia;

/**
 * How much of a set of objects a cache holds: nothing, some, or all of them.
 */
public enum CacheState {
	Empty, Partial, Full
}
