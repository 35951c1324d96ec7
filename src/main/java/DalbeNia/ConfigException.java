package DalbeNia;

/**
 * An unchecked error with a numeric code (204 bad signature, 202 unknown property, 601/604/608
 * storage errors). Wrapping another ConfigException keeps its code and message.
 */
public class ConfigException extends RuntimeException {
	private int code;

	public ConfigException(int code, String message) {
		super(message);
		this.code = code;
	}

	public ConfigException(Throwable cause) {
		this(cause, cause instanceof ConfigException ? ((ConfigException)cause).getCode() : 0, PlatformUtil.getErrorMessage(cause));
	}

	public ConfigException(Throwable cause, int code, String message) {
		super(message, cause);
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public static String getMessageText(Exception e) {
		return PlatformUtil.getErrorMessage(e);
	}
}
