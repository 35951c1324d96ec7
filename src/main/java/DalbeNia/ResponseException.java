package DalbeNia;

/**
 * The failure of a request that ran off the caller's thread (ResponseHandle), raised to the thread
 * that polls it. The message is the failure's own.
 */
public class ResponseException extends CoreException {
	public ResponseException(Throwable cause) {
		super("", PlatformUtil.getErrorMessage(cause), cause);
	}
}
