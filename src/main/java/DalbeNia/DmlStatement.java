package DalbeNia;

/**
 * A statement other than a SELECT, or a part of one: the SQL text and the table it names. An
 * INSERT has its source (the VALUES or the SELECT after the table), an UPDATE or DELETE its
 * WHERE (the condition, with the first table it reads), a CREATE the statement its AS clause
 * holds (null without one).
 */
public class DmlStatement extends SqlNode implements NormalizedQuery {
	private String text;
	private TableReference tableRef;
	protected DmlStatement source;
	protected DmlStatement where;
	protected NormalizedQuery statement;
	// an INSERT's column list (null without one) and the tokens of its VALUES list (-1: none)
	String[] columns;
	int valuesStart = -1, valuesEnd;

	public DmlStatement(String text, TableReference tableRef) {
		this.text = text;
		this.tableRef = tableRef;
	}

	@Override
	public TableReference getTableRef() {
		return tableRef;
	}

	public DmlStatement getSource() {
		return source;
	}

	public DmlStatement getWhere() {
		return where;
	}

	public NormalizedQuery getStatement() {
		return statement;
	}

	@Override
	public String toString() {
		return text;
	}
}
