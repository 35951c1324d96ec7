package DalbeNia;

/**
 * Marks a receiver of query result events.
 */
public interface ResultListener {
}
