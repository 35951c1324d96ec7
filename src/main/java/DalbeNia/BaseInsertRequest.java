package DalbeNia;

/**
 * What the insert requests share: the loader context their calls run in, the request values every
 * call starts from, the sink that takes one result row per input row (none: a row error throws),
 * and whether the affected-row count is committed to the context as "@affectedrows" at the end.
 */
public abstract class BaseInsertRequest {
	/**
	 * The input rows of an insert, read by column index. It is not the RowReader of query results:
	 * inside the insert requests the name means this type.
	 */
	public interface RowReader {
		int getRowCount();

		boolean next() throws CoreException;

		String getString(int column) throws Exception;
	}

	protected ConnectionProperties connection;
	protected ItemInfo requestInfo;
	protected ResultSink resultSink;
	protected boolean reportAffectedRows;

	protected BaseInsertRequest(ConnectionProperties connection, ItemInfo requestInfo, ResultSink resultSink) {
		this.connection = connection;
		this.requestInfo = requestInfo;
		this.resultSink = resultSink;
	}

	/**
	 * Runs before the first row is read; the base request needs nothing.
	 */
	protected void prepare() throws CoreException {
	}

	/**
	 * One writer per output column, in the order of the columns.
	 */
	protected ColumnWriter[] createColumnWriters(Argument[] outputParams) {
		ColumnWriter[] writers = new ColumnWriter[outputParams.length];
		for (int i = 0; i < outputParams.length; i++) {
			writers[i] = new ColumnWriter(outputParams[i]);
		}
		return writers;
	}

	public abstract void insertRows(RowReader reader, int[] columns, Argument[] outputParams) throws CoreException;
}
