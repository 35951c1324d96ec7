/*
 * Builds the rows of an information-schema TABLES listing from in-memory schema metadata.
 * listTables covers every schema, or only the one named by schemaName. It emits a BASE TABLE row
 * per table and a VIEW row per view, then wraps the rows with the query's columns in a
 * RowListResult. buildTableRow fills the rest of each row with fixed statistics.
 */
package DalbeNia;

import java.util.ArrayList;
import java.util.List;

/**
 * Query returning list of tables.
 */
final class TablesQuery extends InfoSchemaQuery {

	public TablesQuery(InformationSchemata infoSchemata, CommandLayer commandLayer, ColumnDefinition[] columns) throws Exception {
		super(infoSchemata, commandLayer, columns);
	}
	
	
	@Override
	public QueryResult listTables() throws Exception {
		List<ItemInfo> resultRows = new ArrayList<ItemInfo>();
		List<SchemaInfo> schemas = this.schemata.schemas;
		// A named schema that is not found yields an empty result rather than an error.
		if (this.schemaName != null) {
			schemas = new ArrayList<SchemaInfo>();
			SchemaInfo info = this.schemata.getSchema(this.schemaName);
			if (info != null) {
				schemas.add(info);
			}
		}
		for (SchemaInfo info : schemas) {
			TableInfo[] tables = new TableInfo[0];
			try {
				tables = info.store.getTables(null, null);
			} catch (Exception e) {
				if (this.listener != null) {
					this.listener.onError(0, this.sourceName, PlatformUtil.getErrorMessage(e));
				}
			}
			for (TableInfo t : tables) {
				resultRows.add(buildTableRow(info, "BASE TABLE", t));
			}
			TableInfo[] views = info.store.getViews(null, null);
			for (TableInfo t : views) {
				resultRows.add(buildTableRow(info, "VIEW", t));
			}
		}
		return new RowListResult(this.columns, resultRows, this.commandLayer);
	}

	
	private ItemInfo buildTableRow(SchemaInfo schemaInfo, String tableType, TableInfo table) throws CoreException {
		ItemInfo row = ConnectionFactory.createConnectionWrapper();
		// Only TABLE_SCHEMA, TABLE_NAME and TABLE_TYPE vary between rows. Every other column holds
		// the same constant or null.
		row.setValue("TABLE_CATALOG", "def");
		row.setValue("TABLE_SCHEMA", schemaInfo.name);
		row.setValue("TABLE_NAME", table.getName());
		row.setValue("TABLE_TYPE", tableType);
		row.setValue("ENGINE", "InnoDB");
		row.setValue("VERSION", "10");
		row.setValue("ROW_FORMAT", "Fixed");
		row.setValue("TABLE_ROWS", "0");
		row.setValue("AVG_ROW_LENGTH", "4096");
		row.setValue("DATA_LENGTH", "0");
		row.setValue("MAX_DATA_LENGTH", "16384");
		row.setValue("INDEX_LENGTH", "0");
		row.setValue("DATA_FREE", "0");
		row.setValue("AUTO_INCREMENT", null);
		row.setValue("CREATE_TIME", null);
		row.setValue("UPDATE_TIME", null);
		row.setValue("CHECK_TIME", null);
		row.setValue("TABLE_COLLATION", "utf8_general_ci");
		row.setValue("CHECKSUM", null);
		row.setValue("CREATE_OPTIONS", "");
		row.setValue("TABLE_COMMENT", "");
		return row;
	}
}
