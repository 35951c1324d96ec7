package DalbeNia;

/**
 * A row iterator that could not deliver its next page: its reader failed or timed out.
 */
public class IteratorException extends CoreException {
	public IteratorException(String code, String message, Throwable cause) {
		super(code, message, cause);
	}
}
