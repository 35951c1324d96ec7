package DalbeNia;

import java.util.List;

import com.google.cloud.bigquery.storage.v1.ReadStream;
import com.google.cloud.bigquery.storage.v1.ReadStreamOrBuilder;
import com.google.protobuf.MessageOrBuilder;

/**
 * Rowset interface allows getting access to the columns and rows of a dataset.
 * 
 * 
 */
public interface BigQueryRowSet extends MessageOrBuilder
{
	/**
	 * Returns collection of known columns for current rowset
	 */
	public abstract List<ReadStream> getColumns();
	
	public abstract ReadStream getColumn(int index);
	
	/**
	 * Returns column count for the row
	 */
	public abstract int getColumnCount();

	/**
	 * Returns collection of row data
	 */
	public abstract List<? extends ReadStreamOrBuilder> getRows();

	public abstract ReadStreamOrBuilder getRow(int index);

	public abstract boolean isComplete();
}
