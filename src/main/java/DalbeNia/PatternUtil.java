package DalbeNia;

/**
 * Matches names against glob patterns: '*' stands for any run of characters, '?' for one; case
 * is ignored.
 */
public class PatternUtil {
	public static boolean matches(String text, String pattern) {
		if (text == null || pattern == null) return false;
		return matchFrom(text.toLowerCase(), 0, pattern.toLowerCase(), 0);
	}

	private static boolean matchFrom(String text, int t, String pattern, int p) {
		while (p < pattern.length()) {
			char c = pattern.charAt(p);
			if (c == '*') {
				for (int k = t; k <= text.length(); k++) {
					if (matchFrom(text, k, pattern, p + 1)) return true;
				}
				return false;
			}
			if (t >= text.length() || (c != '?' && c != text.charAt(t))) return false;
			t++;
			p++;
		}
		return t == text.length();
	}
}
