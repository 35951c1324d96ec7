package DalbeNia;

/**
 * The metadata a query asks for.
 */
public enum MetadataKind {
	TABLES, COLUMNS
}
