package DalbeNia;

/**
 * Typed connection settings; each is read from the connection property of the same name.
 */
public enum ConnectionSetting {
	/**
	 * The metadata kinds the source loads for all objects at once: a comma-separated list of
	 * "Tables", "Views" and "Columns", read as a String[].
	 */
	QueryFullMetadata(true),
	CacheMetadataSchemas(false),
	CacheMetadataTables(false),
	CacheMetadataTableColumns(false),
	CacheMetadataProcedures(false),
	CacheMetadataProcedureParameters(false),
	CacheMetadataIndex(false);

	final boolean isList;

	ConnectionSetting(boolean isList) {
		this.isList = isList;
	}
}
