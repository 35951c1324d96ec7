/*
 * Each event method has an empty default, so a listener overrides only the events it needs;
 * HttpConnection calls onStatus, onHeader, onStartTransfer, onTransfer, onEndTransfer and
 * onDisconnected.
 */
package DalbeNia;

/**
 * Receives the events of an HttpConnection. Direction 1 is the response. A failed request ends
 * with onDisconnected(status, message); a good one with onDisconnected(0, "").
 */
public interface HttpEventListener {
	default void onConnected(int statusCode, String description) {
	}

	default void onConnectionStatus(String connectionEvent, int statusCode, String description) {
	}

	default void onDisconnected(int statusCode, String description) {
	}

	default void onEndTransfer(int direction) {
	}

	default void onError(int errorCode, String description) {
	}

	default void onHeader(String field, String value) {
	}

	default void onLog(int logLevel, String message, String logType) {
	}

	default void onRedirect(String location, boolean[] accept) {
	}

	default void onSslServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept) {
	}

	default void onSslStatus(String message) {
	}

	default void onSetCookie(String name, String value, String expires, String domain, String path, boolean secure) {
	}

	default void onStartTransfer(int direction) {
	}

	default void onStatus(String httpVersion, int statusCode, String description) {
	}

	/**
	 * Only length bytes from offset are valid; HttpConnection reuses its buffer between calls, so
	 * a listener must copy what it keeps.
	 */
	default void onTransfer(int direction, byte[] data, int offset, int length) {
	}
}
