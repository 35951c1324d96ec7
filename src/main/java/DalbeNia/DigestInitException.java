package DalbeNia;

import java.security.NoSuchAlgorithmException;

/**
 * The JDK has no such digest.
 */
class DigestInitException extends Exception {
	DigestInitException(NoSuchAlgorithmException cause) {
		super(cause.getMessage(), cause);
	}
}
