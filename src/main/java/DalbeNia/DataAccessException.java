package DalbeNia;

/**
 * A failure to read what a statement needs from BigQuery, such as a table's schema.
 */
public class DataAccessException extends CoreException {
	public DataAccessException(String message) {
		super("", message);
	}
}
