package DalbeNia;

/**
 * Which kinds of metadata MetaCacheMetadata caches.
 */
public class CacheSettings {
	public boolean catalogs;
	public boolean schemas;
	public boolean tables;
	public boolean views;
	public boolean columns;
	public boolean procedures;
	public boolean procedureParameters;
	public boolean indexes;
}
