package DalbeNia;

/**
 * Prepares a SELECT for UnnestArrays=data, where each element of an array column becomes a row
 * of its own: the readers that unnest order the result's columns by ColumnKeyIndex, so unless the
 * request sets one it is made from the select's columns, * standing for the table's columns.
 */
public class UnnestRewriter {
	protected ConnectionWrapper connection;
	protected SelectStatement select;

	public UnnestRewriter(ConnectionWrapper connection, SelectStatement select) {
		this.connection = connection;
		this.select = select;
	}

	public void rewrite(ItemInfo params) throws CoreException {
		if (!PlatformUtil.isEmpty(params.get("ColumnKeyIndex"))) {
			return;
		}
		StringBuilder keys = new StringBuilder();
		for (Object item : select.getColumns()) {
			ColumnExpression column = (ColumnExpression) item;
			if ("*".equals(column.toString()) && select.getTableRef() != null) {
				for (Argument field : connection.getColumns(select.getTableRef())) {
					keys.append(keys.length() == 0 ? "" : ",").append(field.getName());
				}
			} else {
				keys.append(keys.length() == 0 ? "" : ",").append(column.getAlias());
			}
		}
		params.set("ColumnKeyIndex", keys.toString());
	}
}
