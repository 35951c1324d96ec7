package DalbeNia;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The bulk results of a connection: the rows a bulk statement reports (RESULTS: the six-column
 * result rows of ResultSink), kept by kind until the engine reads them or clear() drops them.
 */
public class BulkRowsManager implements ResultSink {
	public static final int RESULTS = ROW_RESULT;

	private Hashtable<Integer, Vector<Vector<String>>> rows = new Hashtable<Integer, Vector<Vector<String>>>();

	public synchronized void clear() {
		rows.clear();
	}

	@Override
	public synchronized void addRow(int kind, Vector<String> row) {
		Vector<Vector<String>> list = rows.get(kind);
		if (list == null) {
			rows.put(kind, list = new Vector<Vector<String>>());
		}
		list.add(row);
	}

	/**
	 * The rows of the kind, in the order they were added.
	 */
	public synchronized Vector<Vector<String>> getRows(int kind) {
		Vector<Vector<String>> list = rows.get(kind);
		return list == null ? new Vector<Vector<String>>() : new Vector<Vector<String>>(list);
	}
}
