package DalbeNia;

/**
 * A metadata query for the columns of one table.
 */
public class ColumnsQuery extends SqlQuery {
	private String tableName;

	public ColumnsQuery(String tableName) {
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}
}
