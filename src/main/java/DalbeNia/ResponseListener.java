package DalbeNia;

/**
 * Receives the items a nested loader commits, one at a time, as they are committed.
 */
public interface ResponseListener {
	void processResponse(ItemInfo response) throws CoreException;
}
