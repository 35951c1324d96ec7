package DalbeNia;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Runs an HttpConnection and returns the whole response body as text. An error status throws
 * CoreException("status", message); the error body is still kept as the last response.
 */
public class HttpExecutor implements HttpEventListener {
	private ByteArrayOutputStream received;
	private String lastResponse;
	private CoreException failure;

	public String execute(HttpConnection connection) throws CoreException {
		return send(connection, "GET");
	}

	public String execute(HttpConnection connection, String method) throws CoreException {
		return send(connection, method);
	}

	public String send(HttpConnection connection, String method) throws CoreException {
		received = new ByteArrayOutputStream();
		lastResponse = null;
		failure = null;
		connection.setHandler(this);
		connection.send(method);
		if (failure != null) {
			lastResponse = connection.getErrorText();
			throw failure;
		}
		lastResponse = new String(received.toByteArray(), StandardCharsets.UTF_8);
		return lastResponse;
	}

	public String getLastResponse() {
		return lastResponse;
	}

	@Override
	public void onTransfer(int direction, byte[] data, int offset, int length) {
		if (direction == 1) {
			received.write(data, offset, length);
		}
	}

	@Override
	public void onDisconnected(int statusCode, String description) {
		if (statusCode != 0) {
			failure = new CoreException(statusCode + "", description);
		}
	}

	private byte[] errorBody = new byte[0];

	/**
	 * The response body as bytes, for binary replies. An error status throws as execute does;
	 * getErrorBody then holds the error's body.
	 */
	public byte[] executeBinary(HttpConnection connection, String method) throws CoreException {
		errorBody = new byte[0];
		try {
			send(connection, method);
		} catch (CoreException e) {
			if (connection.getErrorBody() != null) {
				errorBody = connection.getErrorBody();
			}
			throw e;
		}
		return received.toByteArray();
	}

	/**
	 * The body of the last error response, empty when the request failed without one.
	 */
	public byte[] getErrorBody() {
		return errorBody;
	}
}
