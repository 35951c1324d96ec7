package DalbeNia;

/**
 * What a function call runs in: the query's session, which may be null.
 */
public class EvaluationContext {
	private final QueryContext queryContext;

	public EvaluationContext(QueryContext queryContext) {
		this.queryContext = queryContext;
	}

	public QueryContext getQueryContext() {
		return queryContext;
	}
}
