package DalbeNia;

/**
 * A query given as a parsed statement.
 */
public class ParsedQuery extends SqlQuery {
	private QueryStatement statement;

	public ParsedQuery(QueryStatement statement) {
		this.statement = statement;
	}

	public QueryStatement getStatement() {
		return statement;
	}
}
