package DalbeNia;

/**
 * The checked error of the provider. The code is a source label ("BigQuery") or an HTTP status
 * ("403"); the message text reads "code:message", or the message alone when the code is empty.
 */
public class CoreException extends Exception {
	private final String code;

	public CoreException(String code, String message) {
		this(code, message, null);
	}

	public CoreException(String code, String message, Throwable cause) {
		super(PlatformUtil.isEmpty(code) ? message : code + ":" + message, cause);
		this.code = code == null ? "" : code;
	}

	public String getCode() {
		return code;
	}
}
