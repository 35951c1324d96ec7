package DalbeNia;

/**
 * A cipher could not be set up or run.
 */
class CipherException extends Exception {
	CipherException(String message) {
		super(message);
	}

	CipherException(String message, Throwable cause) {
		super(message, cause);
	}
}
