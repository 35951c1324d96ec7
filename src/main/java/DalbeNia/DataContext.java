package DalbeNia;

/**
 * A source of database metadata: catalogs, schemas, tables, columns, indexes, procedures and
 * their parameters. The live source is handed in by the caller; MetaCacheMetadata wraps one.
 */
public interface DataContext {
	Catalog[] getCatalogs() throws Exception;

	Schema[] getSchemas(String catalog) throws Exception;

	Table[] getTables(String catalog, String schema, String table, String[] tableTypes) throws Exception;

	Argument[] getColumns(String catalog, String schema, String table) throws Exception;

	Index[] getIndexes(String catalog, String schema, String table) throws Exception;

	Procedure[] getProcedures(String catalog, String schema, String procedure) throws Exception;

	ProcedureParameter[] getProcedureParameters(String catalog, String schema, String procedure) throws Exception;

	void initialize() throws Exception;

	void close() throws Exception;
}
