package DalbeNia;

/**
 * The session a query runs in.
 */
public class QueryContext {
}
