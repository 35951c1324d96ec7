package DalbeNia;

/**
 * A query on an information_schema table over the schemata given. schemaName (null for all)
 * picks one schema; the listener, when set, hears the errors that leave a part out of the
 * result, named by sourceName.
 */
public abstract class InfoSchemaQuery {
	protected InformationSchemata schemata;
	protected CommandLayer commandLayer;
	protected ColumnDefinition[] columns;
	protected String schemaName;
	protected ErrorListener listener;
	protected String sourceName;

	public InfoSchemaQuery(InformationSchemata schemata, CommandLayer commandLayer, ColumnDefinition[] columns) throws Exception {
		this.schemata = schemata;
		this.commandLayer = commandLayer;
		this.columns = columns;
	}

	public abstract QueryResult listTables() throws Exception;
}
