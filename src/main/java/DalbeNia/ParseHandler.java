package DalbeNia;

import java.util.ArrayList;

/**
 * Takes the rows of a JsonSchemaParser in place of the context: an error document goes to
 * handleError with the error row as the current item, any other document to setRows.
 */
public interface ParseHandler {
	void handleError(ConnectionProperties context) throws CoreException;

	void setRows(ArrayList<ItemInfo> rows) throws CoreException;
}
