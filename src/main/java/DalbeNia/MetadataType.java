package DalbeNia;

/**
 * The kinds of metadata a cache switch applies to.
 */
public enum MetadataType {
	Catalogs, Schemas, Tables, Columns, Procedures, SpParameters, Indexes
}
