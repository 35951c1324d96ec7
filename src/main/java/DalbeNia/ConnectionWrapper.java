package DalbeNia;

/**
 * The connection as a statement rewriter reads it: the columns of the tables a statement names.
 */
public class ConnectionWrapper {
	protected BigQueryConnection connection;

	public ConnectionWrapper(BigQueryConnection connection) {
		this.connection = connection;
	}

	/**
	 * The table's columns in order; its project and dataset default to the connection's.
	 */
	public Argument[] getColumns(TableReference table) throws CoreException {
		try {
			return connection.getStorageColumns(table.getProjectId(), table.getDatasetId(), table.getTableId());
		} catch (CoreException e) {
			throw e;
		} catch (Exception e) {
			throw new CoreException("GoogleBigQuery", PlatformUtil.getMessage(e), e);
		}
	}
}
