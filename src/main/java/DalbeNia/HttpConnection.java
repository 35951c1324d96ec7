package DalbeNia;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Sends one HttpRequest and reports the response to its handler as HttpEventListener events: the
 * status, the headers, then the body in pieces. An error status (400 and up) does not stream the
 * body: it ends with onDisconnected(status, message), the message taken from the body's
 * error.message (or error.errors[0].reason). A request that cannot be sent throws.
 */
public class HttpConnection {
	private static final HttpClient CLIENT = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).followRedirects(HttpClient.Redirect.NORMAL).build();

	protected HttpRequest request;
	protected byte[] body;
	protected HttpEventListener handler;
	protected int statusCode;
	protected String errorText;
	private InputStream stream;

	public HttpConnection(HttpRequest request) {
		this.request = request;
	}

	public void setBody(String body) {
		this.body = body == null ? null : body.getBytes(StandardCharsets.UTF_8);
	}

	public void setHandler(HttpEventListener handler) {
		this.handler = handler;
	}

	/**
	 * Sends a POST when a body is set, else a GET.
	 */
	public void send() throws CoreException {
		send(body == null ? "GET" : "POST");
	}

	public void send(String method) throws CoreException {
		java.net.http.HttpRequest.Builder builder = java.net.http.HttpRequest.newBuilder(URI.create(request.url))
			.method(method, body == null ? java.net.http.HttpRequest.BodyPublishers.noBody() : java.net.http.HttpRequest.BodyPublishers.ofByteArray(body));
		if (request.authorization != null) builder.header("Authorization", request.authorization);
		if (request.contentType != null) builder.header("Content-Type", request.contentType);
		if (request.getTimeout() > 0) builder.timeout(Duration.ofSeconds(request.getTimeout()));
		if ("2.0".equals(request.httpVersion)) builder.version(HttpClient.Version.HTTP_2);
		for (Map.Entry<String, String> header : request.headers.entrySet()) builder.header(header.getKey(), header.getValue());
		HttpResponse<InputStream> response;
		try {
			response = CLIENT.send(builder.build(), HttpResponse.BodyHandlers.ofInputStream());
		} catch (IOException e) {
			throw new CoreException("", "HTTP request to " + request.url + " failed: " + PlatformUtil.getErrorMessage(e), e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new CoreException("", "HTTP request to " + request.url + " was interrupted.", e);
		}
		statusCode = response.statusCode();
		stream = response.body();
		handler.onStatus(response.version() == HttpClient.Version.HTTP_2 ? "2.0" : "1.1", statusCode, "");
		for (Map.Entry<String, List<String>> header : response.headers().map().entrySet()) {
			for (String value : header.getValue()) {
				handler.onHeader(header.getKey(), value);
			}
		}
		try {
			if (statusCode >= 400) {
				errorBody = stream.readAllBytes();
				errorText = new String(errorBody, StandardCharsets.UTF_8);
				handler.onDisconnected(statusCode, errorMessage(errorText, statusCode));
				return;
			}
			handler.onStartTransfer(1);
			byte[] buffer = new byte[16384];
			for (int n = stream.read(buffer); n >= 0; n = stream.read(buffer)) {
				handler.onTransfer(1, buffer, 0, n);
			}
			handler.onEndTransfer(1);
			handler.onDisconnected(0, "");
		} catch (IOException e) {
			throw new CoreException("", "Reading the response of " + request.url + " failed: " + PlatformUtil.getErrorMessage(e), e);
		} finally {
			close();
		}
	}

	/**
	 * The message of an error response: error.message, else error.errors[0].reason, else the body
	 * as it is, else "HTTP status".
	 */
	static String errorMessage(String text, int status) {
		try {
			Hashtable<String, String> paths = new Hashtable<String, String>();
			paths.put("/json/error/message", "message");
			paths.put("/json/error/errors/reason", "reason");
			ResultCache cache = new ResultCache(null);
			cache.load(text, paths, "/json/error", false);
			if (cache.getRows().size() > 0) {
				ItemInfo error = cache.getRows().get(0);
				String message = PlatformUtil.valueOrDefault(error.get("message"), error.get("reason"));
				if (!PlatformUtil.isEmpty(message)) return message;
			}
		} catch (Exception e) {
			// Not a JSON error document.
		}
		return PlatformUtil.isEmpty(text) ? "HTTP " + status : text.trim();
	}

	public int getStatusCode() {
		return statusCode;
	}

	public int getResponseCode() {
		return getStatusCode();
	}

	/**
	 * The body of an error response.
	 */
	public String getErrorText() {
		return errorText;
	}

	public void close() {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				// Nothing is left to read.
			}
			stream = null;
		}
	}

	public void disconnect() {
		close();
	}

	public void setRequestBody(byte[] body) {
		this.body = body;
	}

	protected byte[] errorBody;

	/**
	 * The body of an error response as bytes, for binary (protobuf) errors; null when none came.
	 */
	public byte[] getErrorBody() {
		return errorBody;
	}
}
