package DalbeNia;

/**
 * The part of a statement translation that belongs to one connection.
 */
public class ConnectionHandler {
	protected BigQueryConnection connection;

	public ConnectionHandler(BigQueryConnection connection) {
		this.connection = connection;
	}
}
