package DalbeNia;

/**
 * The table types a connection reports as tables and as views; MetadataCache keeps one entry per
 * type.
 */
public class ObjectNames {
	private String[] tableNames;
	private String[] viewNames;

	public ObjectNames(String[] tableNames, String[] viewNames) {
		this.tableNames = tableNames;
		this.viewNames = viewNames;
	}

	public String[] getTableNames() {
		return tableNames;
	}

	public String[] getViewNames() {
		return viewNames;
	}
}
