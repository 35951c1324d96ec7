package DalbeNia;

import java.util.Hashtable;

/**
 * What an HttpConnection sends: the URL, the headers, and the request settings (Timeout, in
 * seconds) it reads from the context's values. Every URL passes GoogleServiceRoot, so the
 * DalbeNia.googleRoot setting can point Google's hosts elsewhere.
 */
public class HttpRequest {
	protected ItemInfo settings;
	protected String url;
	protected String authorization;
	protected String contentType;
	protected String loggingId;

	public HttpRequest(ItemInfo settings) {
		this.settings = settings;
	}

	public void setUrl(String url) {
		this.url = GoogleServiceRoot.resolve(url);
	}

	public String getUrl() {
		return url;
	}

	public void setAuthorization(String authorization) {
		this.authorization = authorization;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	/**
	 * Names the request in logs only; it is not sent.
	 */
	public void setLoggingId(String loggingId) {
		this.loggingId = loggingId;
	}

	/**
	 * The Timeout setting in seconds; 0 or unset waits without limit.
	 */
	public int getTimeout() {
		return settings == null ? 0 : PlatformUtil.parseInt(settings.get("Timeout"), 0);
	}

	protected String httpVersion;
	protected String otherOptions;
	protected Hashtable<String, String> headers = new Hashtable<String, String>();

	/**
	 * "2.0" asks for HTTP/2 (h2c on plain http); HTTP/1.1 otherwise.
	 */
	public void setHttpVersion(String httpVersion) {
		this.httpVersion = httpVersion;
	}

	public void setUserAgent(String userAgent) {
		addHeader("User-Agent", userAgent);
	}

	/**
	 * Options of the connection as name=value text; AllowNTLMFallback, the one set, has no effect
	 * here since no NTLM is offered.
	 */
	public void setOtherOptions(String otherOptions) {
		this.otherOptions = otherOptions;
	}

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}
}
