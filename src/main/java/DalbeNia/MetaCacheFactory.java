package DalbeNia;

/**
 * Picks the MetaCache of a connection: kept in a SQLite file as well when CacheLocation is set (a
 * folder gets cache.db), otherwise in memory only.
 */
public class MetaCacheFactory {
	public MetaCache create(ConnectionContext context) {
		String location = context.getProperty("CacheLocation");
		return new MetaCache(PlatformUtil.isNullOrEmpty(location) ? null : location);
	}
}
