package DalbeNia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * One page of rows between a stream reader and the command that hands them on. The reader adds
 * rows until the page is full, then waits until the page is taken and cleared; a reader that
 * waits longer than the timeout gives up. columns maps each column name to its position in a row.
 */
public class RowBuffer {
	public HashMap columns = new HashMap();
	protected ArrayList<Vector> rows = new ArrayList<Vector>();
	protected int pageSize;
	protected int timeout;
	protected boolean held;

	public RowBuffer(int pageSize, int timeout) {
		this.pageSize = pageSize;
		this.timeout = timeout;
	}

	public synchronized ArrayList getRows() {
		return rows;
	}

	/**
	 * Adds a row, waiting while the page is full or held by its reader.
	 */
	public synchronized void add(Vector row) throws CoreException {
		long end = System.currentTimeMillis() + timeout * 1000L;
		while (held || rows.size() >= pageSize) {
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				throw new CoreException("GoogleBigQuery", "No reader took the rows within " + timeout + " seconds.");
			}
			if (!PlatformUtil.waitOn(this, (int) Math.min(left, 1000), false)) {
				throw new CoreException("GoogleBigQuery", "The row reader was stopped.");
			}
		}
		rows.add(row);
		notifyAll();
	}

	/**
	 * Keeps the reader from adding rows until the page is cleared.
	 */
	synchronized void hold() {
		held = true;
	}

	public synchronized void clear() {
		rows.clear();
		held = false;
		notifyAll();
	}

	synchronized boolean isFull() {
		return rows.size() >= pageSize;
	}
}
