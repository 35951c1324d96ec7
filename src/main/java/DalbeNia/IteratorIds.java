package DalbeNia;

/**
 * The state-store key of a statement's row iterator: the same for every page request of one
 * statement text on one connection.
 */
public class IteratorIds {
	public static String create(ConnectionProperties context, ItemInfo params) {
		QueryStatement query = (QueryStatement) context.getAttribute("query");
		return "iterator:" + System.identityHashCode(context.getAttribute("connection")) + ":" + (query == null ? "" : query.getText());
	}
}
