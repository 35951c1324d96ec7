package DalbeNia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * One page of rows handed from a stream reader (RowBatchSink) to the command that outputs them.
 * The reader adds rows; once a page (pageSize rows) is held, add waits until the reader of the page
 * takes it with clear(), up to timeout seconds (0 waits without limit). columns maps each
 * lowercased column name to its position in the row vectors.
 */
public class RowBuffer {
	public HashMap columns = new HashMap();
	protected final int pageSize;
	protected final int timeout;
	protected ArrayList<Vector> rows = new ArrayList<Vector>();

	public RowBuffer(int pageSize, int timeout) {
		this.pageSize = pageSize;
		this.timeout = timeout;
	}

	public synchronized ArrayList<Vector> getRows() {
		return rows;
	}

	public synchronized void clear() {
		rows = new ArrayList<Vector>();
		notifyAll();
	}

	public synchronized boolean isFull() {
		return rows.size() >= pageSize;
	}

	public synchronized void add(Vector row) throws CoreException {
		long end = System.currentTimeMillis() + timeout * 1000L;
		while (isFull() || closed) {
			if (closed) {
				throw new CoreException("GoogleBigQuery", "The rows are no longer read.");
			}
			long left = timeout <= 0 ? 0 : end - System.currentTimeMillis();
			if (timeout > 0 && left <= 0) {
				throw new CoreException("GoogleBigQuery", "Timed out after " + timeout + " seconds waiting for the rows to be read.");
			}
			try {
				wait(left);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new CoreException("GoogleBigQuery", "Interrupted while waiting for the rows to be read.", e);
			}
		}
		rows.add(row);
	}

	protected boolean closed;

	/**
	 * Ends the page's use: add refuses every later row, so the stream reader stops.
	 */
	public synchronized void close() {
		closed = true;
		notifyAll();
	}
}
