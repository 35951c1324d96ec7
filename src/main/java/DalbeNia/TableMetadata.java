package DalbeNia;

/**
 * A table's metadata as MetadataCache files it.
 */
public interface TableMetadata {
	String getTableType();
}
