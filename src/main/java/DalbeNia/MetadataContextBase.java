package DalbeNia;

/**
 * Base of a data context that wraps another one over a connection.
 */
public abstract class MetadataContextBase implements DataContext {
	protected ConnectionContext connection;
	protected DataContext source;

	public MetadataContextBase(ConnectionContext connection, DataContext source) {
		this.connection = connection;
		this.source = source;
	}
}
