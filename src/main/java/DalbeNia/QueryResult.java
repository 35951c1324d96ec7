package DalbeNia;

/**
 * A query's result, read as events: fetch hands the columns, then each row, to the handler.
 */
public interface QueryResult {
	void fetch(QueryResultListener handler) throws Exception;
}
