package DalbeNia;

/**
 * Finds a table's primary key columns; PrimaryKeyInfo is the one that reads them from
 * PrimaryKeyIdentifiers.
 */
public interface PrimaryKeyLookup {
	String[] getKeyColumns(String projectId, String datasetId, String tableId);
}
