package DalbeNia;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.regex.Pattern;

/**
 * Static text, number and platform helpers shared by every part of the provider. Numbers that do
 * not parse fall back to the given default; null texts count as empty.
 */
public class PlatformUtil {
	protected PlatformUtil() {
	}

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.isEmpty();
	}

	public static boolean isEmpty(String value) {
		return isNullOrEmpty(value);
	}

	/**
	 * The default replaces a null or empty value.
	 */
	public static String valueOrDefault(String value, String defaultValue) {
		return isNullOrEmpty(value) ? defaultValue : value;
	}

	public static String defaultIfEmpty(String value, String defaultValue) {
		return valueOrDefault(value, defaultValue);
	}

	/**
	 * The default replaces a null value only.
	 */
	public static String nvl(String value, String defaultValue) {
		return value == null ? defaultValue : value;
	}

	public static String defaultIfNull(String value, String defaultValue) {
		return nvl(value, defaultValue);
	}

	/**
	 * Whole-text comparison ignoring case; two nulls are equal.
	 */
	public static boolean textEquals(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	public static boolean equalsIgnoreCase(String a, String b) {
		return textEquals(a, b);
	}

	/**
	 * "true" and "false" in any case; anything else gives the default.
	 */
	public static boolean toBoolean(String value, boolean defaultValue) {
		if ("true".equalsIgnoreCase(value)) return true;
		if ("false".equalsIgnoreCase(value)) return false;
		return defaultValue;
	}

	public static boolean parseBoolean(String value, boolean defaultValue) {
		return toBoolean(value, defaultValue);
	}

	public static String toBooleanString(boolean value) {
		return String.valueOf(value);
	}

	public static int toInt(String value, int defaultValue) throws CoreException {
		return parseInt(value, defaultValue);
	}

	public static int parseInt(String value, int defaultValue) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static long toLong(String value, long defaultValue) {
		try {
			return Long.parseLong(value.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static long parseLong(String value, long defaultValue) {
		return toLong(value, defaultValue);
	}

	public static double parseDouble(String value, double defaultValue) {
		try {
			return Double.parseDouble(value.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static boolean isNumeric(String value) {
		try {
			Double.parseDouble(value.trim());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static String intToString(int value) {
		return Integer.toString(value);
	}

	/**
	 * Splits at every occurrence of the literal separator, keeping empty parts; null gives null.
	 */
	public static String[] split(String value, String separator) {
		if (value == null) return null;
		return value.split(Pattern.quote(separator), -1);
	}

	/**
	 * Splits at the character, keeping empty parts; null or "" gives an empty array.
	 */
	public static String[] split(String value, char separator) {
		return split(value, false, separator);
	}

	public static String[] split(String value, boolean dropEmpty, char separator) {
		if (isNullOrEmpty(value)) return new String[0];
		ArrayList<String> parts = new ArrayList<String>();
		for (String part : value.split(Pattern.quote(String.valueOf(separator)), -1)) {
			if (!dropEmpty || !part.isEmpty()) parts.add(part);
		}
		return parts.toArray(new String[0]);
	}

	public static String[] tokenize(String value, char separator) {
		return split(value, separator);
	}

	public static int indexOf(String[] values, String value) {
		if (values == null) return -1;
		for (int i = 0; i < values.length; i++) {
			if (values[i] == null ? value == null : values[i].equals(value)) return i;
		}
		return -1;
	}

	public static boolean contains(String[] values, String value) {
		return indexOf(values, value) >= 0;
	}

	/**
	 * Tests an operating system name against a family: "Unix" covers Linux, Solaris, AIX, BSD
	 * and other Unixes, "Mac" a name starting with Mac, "Windows" a name starting with Windows.
	 */
	public static boolean matches(String family, String osName) {
		if (osName == null || family == null) return false;
		String os = osName.toLowerCase();
		if (family.equalsIgnoreCase("Unix")) {
			return os.contains("nix") || os.contains("nux") || os.contains("aix") || os.contains("sunos")
				|| os.contains("solaris") || os.contains("bsd") || os.contains("hp-ux");
		}
		return os.startsWith(family.toLowerCase());
	}

	public static boolean matchesOs(String family, String osName) {
		return matches(family, osName);
	}

	public static boolean osMatches(String family, String osName) {
		return matches(family, osName);
	}

	public static boolean contains(String family, String osName) {
		return matches(family, osName);
	}

	public static String getOsName() {
		return System.getProperty("os.name");
	}

	public static String getPlatformName() {
		return getOsName();
	}

	public static String osName() {
		return getOsName();
	}

	/**
	 * Percent-encodes a path segment or query value; a space becomes %20.
	 */
	public static String urlEncode(String value) {
		if (value == null) return "";
		return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20").replace("%7E", "~");
	}

	public static String encodePath(String value) {
		return urlEncode(value);
	}

	public static String encodeBytes(byte[] value) {
		return value == null ? null : Base64.getEncoder().encodeToString(value);
	}

	public static String toBase64(byte[] value) {
		return encodeBytes(value);
	}

	/**
	 * Appends the text JSON-escaped, in double quotes when quote is true.
	 */
	public static void appendJsonString(String value, boolean quote, StringBuilder out) {
		if (quote) out.append('"');
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '"': out.append("\\\""); break;
				case '\\': out.append("\\\\"); break;
				case '\n': out.append("\\n"); break;
				case '\r': out.append("\\r"); break;
				case '\t': out.append("\\t"); break;
				case '\b': out.append("\\b"); break;
				case '\f': out.append("\\f"); break;
				default:
					if (c < 0x20) {
						out.append(String.format("\\u%04x", (int)c));
					} else {
						out.append(c);
					}
			}
		}
		if (quote) out.append('"');
	}

	/**
	 * The message of an error: a CoreException gives "code:message"; an error without a message
	 * gives its class name.
	 */
	public static String getErrorMessage(Throwable e) {
		if (e == null) return "";
		String message = e.getMessage();
		return message == null ? e.getClass().getName() : message;
	}

	public static String getMessage(Throwable e) {
		return getErrorMessage(e);
	}

	public static String describeException(Throwable e) {
		return getErrorMessage(e);
	}

	/**
	 * Replaces {0}, {1}, ... with the arguments as plain text.
	 */
	public static String formatMessage(String format, Object[] args) {
		if (format == null || args == null) return format;
		String result = format;
		for (int i = 0; i < args.length; i++) {
			result = result.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return result;
	}

	/**
	 * The name of a function or formatter as scripts write it, used in its help text and as its
	 * error source: "IsAlphaFunction" gives "isalpha".
	 */
	public static String formatterName(Object source) {
		String name = source.getClass().getSimpleName();
		for (String suffix : new String[] { "Function", "Formatter" }) {
			if (name.endsWith(suffix) && name.length() > suffix.length()) {
				name = name.substring(0, name.length() - suffix.length());
			}
		}
		return name.toLowerCase();
	}

	public static String getSourceName(Object source) {
		return formatterName(source);
	}

	public static String getShortName(Object source) {
		return formatterName(source);
	}

	/**
	 * Copies every value of the source item into the target; without overwrite, only names the
	 * target does not hold yet.
	 */
	public static void copyAttributes(ItemInfo source, ItemInfo target, boolean overwrite) {
		if (overwrite) {
			target.copyFrom(source);
		} else {
			target.addDefaults(source);
		}
	}

	/**
	 * Records on the request where the HTTP layer finds an error's message and code in a JSON
	 * error body, as indexed values ErrorMessagePath and ErrorCodePath.
	 */
	public static void setErrorPaths(ItemInfo request, String[] messagePaths, String[] codePaths) {
		for (int i = 0; i < messagePaths.length; i++) {
			request.setIndexed("ErrorMessagePath", messagePaths[i], i);
		}
		for (int i = 0; i < codePaths.length; i++) {
			request.setIndexed("ErrorCodePath", codePaths[i], i);
		}
	}

	/**
	 * Waits on the object's monitor for at most ms milliseconds. Returns false when interrupted and
	 * raise is false; an interrupt with raise set is rethrown as a CoreException.
	 */
	public static boolean waitOn(Object monitor, int ms, boolean raise) throws CoreException {
		synchronized (monitor) {
			try {
				monitor.wait(ms);
				return true;
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				if (raise) throw new CoreException("", "Interrupted: " + getErrorMessage(e), e);
				return false;
			}
		}
	}
}
