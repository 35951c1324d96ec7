/*
 * Declares callbacks that deliver query results to a listener. They cover column names, types,
 * indexes and attributes, field schemas and dataset details, then row starts and row data as raw
 * bytes with a display sequence and byte count.
 */
package DalbeNia;

/**
 * This interface enables user of <code>QueryResult</code> to receive various
 * query result based events.
 */
public interface QueryResultListener extends ResultListener
{
	void onColumnName(int ordinal, String columnName);

	void onColumn(String columnName, int ordinal, String type);

	void onColumnType(int index, String type);

	void onColumnIndex(int index);

	void onDisplayColumn(int displaySeq, String columnName);

	void onAttribute(String name, String value);

	void onColumnAttribute(int displaySeq, String name, String value);

	void onColumnFlags(String name, boolean[] columnDefs);

	void onFieldSchema(String name, String description, String type, String mode, String defaultValue, boolean isPartition);

	void onDataset(String defaultDataset, int datasetNumber, String projectId);

	void onRow(int rowNumber);

	void onRowData(int displaySeq, long readBytes, int rowNumber, byte[] data);
}
