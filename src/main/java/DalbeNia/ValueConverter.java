package DalbeNia;

/**
 * Reads a function argument as a given type; null gives the default. A number is narrowed as Java
 * does (2.9 gives 2); a text that is not a number raises NumberFormatException.
 */
public class ValueConverter {
	public static long asLong(Object value, long defaultValue) {
		if (value == null) return defaultValue;
		return value instanceof Number ? ((Number)value).longValue() : Long.parseLong(value.toString().trim());
	}

	public static double asDouble(Object value, double defaultValue) {
		if (value == null) return defaultValue;
		return value instanceof Number ? ((Number)value).doubleValue() : Double.parseDouble(value.toString().trim());
	}

	public static String asString(Object value, String defaultValue) {
		return value == null ? defaultValue : value.toString();
	}
}
