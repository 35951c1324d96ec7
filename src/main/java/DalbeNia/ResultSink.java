package DalbeNia;

import java.util.Vector;

/**
 * Takes the result rows of a bulk operation, one per input row, each six strings: success
 * ("True"/"False"), code, message, detail, affected rows and the row's index.
 */
public interface ResultSink {
	int ROW_RESULT = 0;

	void addRow(int kind, Vector<String> row) throws Exception;
}
