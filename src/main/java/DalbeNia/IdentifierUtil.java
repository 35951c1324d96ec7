package DalbeNia;

/**
 * Makes names usable as unquoted SQL identifiers.
 */
final class IdentifierUtil {
	private static final NameSanitizer IDENTIFIER = create();

	private IdentifierUtil() {
	}

	/**
	 * Every character outside [a-zA-Z0-9_] becomes '_': "COUNT(DISTINCT x)" gives
	 * "COUNT_DISTINCT_x_".
	 */
	static String toIdentifier(String value) {
		return IDENTIFIER.sanitize(value);
	}

	private static NameSanitizer create() {
		try {
			return new NameSanitizer("[a-zA-Z0-9_]");
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}
}
