package DalbeNia;

/**
 * Log and message text with {0}, {1}, ... placeholders; numbers are written plainly.
 */
public class MessageText {
	public static String format(String text, Object... args) {
		return PlatformUtil.formatMessage(text, args);
	}
}
