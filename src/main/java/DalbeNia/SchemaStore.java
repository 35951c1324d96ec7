package DalbeNia;

import java.util.ArrayList;

/**
 * A dataset's tables and views, listed through the TableLister each time they are asked for.
 * The catalog given names another project than the store's (null keeps its own), the name a glob
 * the tables must match (null for all).
 */
public class SchemaStore {
	protected ConnectionProperties context;
	protected String projectId;
	protected String datasetId;

	public SchemaStore(ConnectionProperties context, String projectId, String datasetId) {
		this.context = context;
		this.projectId = projectId;
		this.datasetId = datasetId;
	}

	/**
	 * The tables, TABLE and EXTERNAL alike.
	 */
	public TableInfo[] getTables(String catalog, String tableName) throws CoreException {
		return list(catalog, tableName, true, false);
	}

	public TableInfo[] getViews(String catalog, String tableName) throws CoreException {
		return list(catalog, tableName, false, true);
	}

	private TableInfo[] list(String catalog, String tableName, boolean tablesOnly, boolean onlyViews) throws CoreException {
		ItemInfo params = BigQueryCommand.prepareRequest(context, true);
		BigQueryCommand.applyDefaultProjects(params, null, null);
		ArrayList<TableInfo> tables = new ArrayList<TableInfo>();
		for (NamedItem item : BigQueryCommand.listTables(context, params, PlatformUtil.nvl(catalog, projectId), datasetId, tablesOnly, onlyViews)) {
			if (tableName == null || PatternUtil.matches(item.name, tableName)) {
				tables.add(new TableInfo(item.name, item.info));
			}
		}
		return tables.toArray(new TableInfo[0]);
	}
}
