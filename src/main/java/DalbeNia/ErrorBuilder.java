package DalbeNia;

/**
 * ErrorFactory under the name and verbs part of the files use.
 */
public class ErrorBuilder extends ErrorFactory {
	public static CoreException build(String source, String format, Object[] args) {
		return create(source, format, args);
	}

	public static String format(String format, Object[] args) {
		return PlatformUtil.formatMessage(format, args);
	}
}
