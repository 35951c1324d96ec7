package DalbeNia;

/**
 * The coded error of the decoders (447 no more data, 222 mismatch, 280 truncated key, ...).
 */
public class ZlibException extends ConfigException {
	public ZlibException(int code, String message) {
		super(code, message);
	}

	public static String describe(Throwable e) {
		return PlatformUtil.getErrorMessage(e);
	}
}
