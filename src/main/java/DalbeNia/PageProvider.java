package DalbeNia;

/**
 * Holds the token that resumes a result at its next page. The engine keeps it under the context
 * attribute "PAGEPROVIDER" and hands it back with the next page's request.
 */
public interface PageProvider {
	void setPageToken(String token) throws CoreException;

	default void setNextPageToken(String token) throws CoreException {
		setPageToken(token);
	}
}
