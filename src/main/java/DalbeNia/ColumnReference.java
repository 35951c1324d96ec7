package DalbeNia;

/**
 * A column named by itself or as qualifier.column. It goes by the column's own name.
 */
public class ColumnReference extends ColumnExpression {
	private String qualifier;
	private String column;

	public ColumnReference(String qualifier, String column) {
		this.qualifier = qualifier;
		this.column = column;
	}

	/**
	 * A column of the table, qualified by the table's alias (or its name when it has none).
	 */
	public ColumnReference(TableReference table, String column) {
		this(table.getAliasOrName(), column);
	}

	@Override
	public String getAlias() {
		return column;
	}

	@Override
	public boolean isQualified() {
		return qualifier != null;
	}

	@Override
	public String toString() {
		return qualifier == null ? column : qualifier + "." + column;
	}
}
