package DalbeNia;

/**
 * A columns query whose table name has been resolved: getTableName() gives the resolved name.
 * It keeps whether that name is still quoted and the query it was resolved from.
 */
public class ResolvedColumnsQuery extends ColumnsQuery {
	private boolean quoted;
	private ColumnsQuery original;

	public ResolvedColumnsQuery(String tableName, boolean quoted, ColumnsQuery original) {
		super(tableName);
		this.quoted = quoted;
		this.original = original;
	}
}
