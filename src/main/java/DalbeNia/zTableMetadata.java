package DalbeNia;

/**
 * A table's metadata as MetadataCache files it.
 */
public interface zTableMetadata {
	String getTableType();
}
