package DalbeNia;

/**
 * Builds CoreExceptions from a source name and a message whose {0}, {1}, ... placeholders are
 * filled with the arguments as plain text (apostrophes stay as written).
 */
public class ErrorFactory {
	public static CoreException create(String source, String format, Object[] args) {
		return new CoreException(source, PlatformUtil.formatMessage(format, args));
	}

	public static EvaluationException create(String source, String message) {
		return new EvaluationException(source, message);
	}

	public static CoreException createError(String source, String format, Object[] args) {
		return create(source, format, args);
	}

	/**
	 * The point where a message text could be localised; it is returned as given.
	 */
	public static String message(String text) {
		return text;
	}
}
