package DalbeNia;

/**
 * A required argument was null.
 */
public class NullArgumentException extends IllegalArgumentException {
	public NullArgumentException(String argName) {
		super(argName + " must not be null");
	}
}
