package DalbeNia;

import java.util.Hashtable;

/**
 * The primary keys PrimaryKeyIdentifiers declares, as "table=col1,col2;dataset.table=col3;
 * project.dataset.table=col4": a table named without its dataset or project is in the default
 * ones given.
 */
public class PrimaryKeyInfo implements PrimaryKeyLookup {
	protected String projectId;
	protected String datasetId;
	protected Hashtable<String, String[]> keys = new Hashtable<String, String[]>();

	public PrimaryKeyInfo(String projectId, String datasetId) {
		this.projectId = PlatformUtil.nvl(projectId, "");
		this.datasetId = PlatformUtil.nvl(datasetId, "");
	}

	public void setIdentifiers(String identifiers) throws CoreException {
		keys.clear();
		for (String entry : PlatformUtil.split(identifiers, true, ';')) {
			String[] pair = PlatformUtil.split(entry, "=");
			if (pair.length != 2) {
				throw new CoreException("GoogleBigQuery", "Invalid PrimaryKeyIdentifiers entry: " + entry);
			}
			String[] ids = BigQueryResultHandler.splitTableName(projectId, datasetId, pair[0].trim(), false);
			String[] columns = PlatformUtil.split(pair[1].replace(" ", ""), true, ',');
			keys.put(key(ids[0], ids[1], ids[2]), columns);
		}
	}

	/**
	 * The key columns of the table; none when it declares no key.
	 */
	public String[] getKeyColumns(String projectId, String datasetId, String tableId) {
		String[] columns = keys.get(key(PlatformUtil.nvl(projectId, this.projectId), PlatformUtil.nvl(datasetId, this.datasetId), tableId));
		return columns == null ? new String[0] : columns;
	}

	private static String key(String projectId, String datasetId, String tableId) {
		return (projectId + "." + datasetId + "." + tableId).toLowerCase();
	}
}
