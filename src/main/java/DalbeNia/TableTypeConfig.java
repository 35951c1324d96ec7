package DalbeNia;

/**
 * A connection component naming the table types that count as tables; other types are views.
 */
public class TableTypeConfig {
	private String[] tableTypes;

	public TableTypeConfig(String[] tableTypes) {
		this.tableTypes = tableTypes;
	}

	public String[] getTableTypes() {
		return tableTypes;
	}
}
