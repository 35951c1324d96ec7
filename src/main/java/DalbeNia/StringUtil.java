package DalbeNia;

import java.nio.charset.Charset;
import java.util.Locale;

/**
 * The same helpers as PlatformUtil under the name part of the files use, plus the few that only
 * these callers need.
 */
public class StringUtil extends PlatformUtil {
	protected StringUtil() {
	}

	public static String coalesce(String value, String defaultValue) {
		return nvl(value, defaultValue);
	}

	public static String errorMessage(Throwable e) {
		return getErrorMessage(e);
	}

	public static String format(String format, Object[] args) {
		return formatMessage(format, args);
	}

	public static String getClassName(Object source) {
		return formatterName(source);
	}

	public static String toStringValue(Object value) {
		return value == null ? null : value.toString();
	}

	public static String decode(byte[] data, String charset) {
		return decode(data, 0, data.length, charset);
	}

	public static String decode(byte[] data, int offset, int length, String charset) {
		return new String(data, offset, length, Charset.forName(charset));
	}

	public static String[] splitByChar(String value, char separator) {
		return split(value, separator);
	}

	public static String[] splitByString(String value, String separator) {
		return split(value, separator);
	}

	/**
	 * Whether the text holds the part, ignoring case when asked.
	 */
	public static boolean contains(String text, String part, boolean ignoreCase) {
		if (text == null || part == null) return false;
		return ignoreCase ? text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT)) : text.contains(part);
	}

	/**
	 * Percent-encodes every byte outside the unreserved set (letters, digits, "-._~"); with
	 * encodeSlash false a '/' stays as it is.
	 */
	public static String percentEncode(String value, boolean encodeSlash) {
		StringBuilder sb = new StringBuilder();
		for (byte b : value.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
			char c = (char)(b & 0xff);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-._~".indexOf(c) >= 0 || (c == '/' && !encodeSlash)) {
				sb.append(c);
			} else {
				sb.append('%').append(String.format("%02X", b & 0xff));
			}
		}
		return sb.toString();
	}

	/**
	 * The text as a JSON string literal in double quotes; null gives the literal null.
	 */
	public static String toJsonString(String value) {
		if (value == null) return "null";
		StringBuilder sb = new StringBuilder();
		appendJsonString(value, true, sb);
		return sb.toString();
	}
}
