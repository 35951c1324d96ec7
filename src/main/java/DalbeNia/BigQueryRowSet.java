package DalbeNia;

import java.util.List;

/**
 * Rowset interface allows getting access to the columns and rows of a dataset.
 * 
 * 
 */
public interface BigQueryRowSet extends DatasetBase
{
	/**
	 * Returns collection of known columns for current rowset
	 */
	public abstract List<ColumnInfo> getColumns();
	
	public abstract ColumnInfo getColumn(int index);
	
	/**
	 * Returns column count for the row
	 */
	public abstract int getColumnCount();

	/**
	 * Returns collection of row data
	 */
	public abstract List<? extends RowData> getRows();

	public abstract RowData getRow(int index);

	public abstract boolean isComplete();
}
