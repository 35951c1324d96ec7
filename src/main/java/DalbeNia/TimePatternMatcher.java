package DalbeNia;

import java.util.regex.Pattern;

/**
 * A compiled regular expression that tells whether a whole text matches.
 */
public class TimePatternMatcher {
	private final Pattern pattern;

	public TimePatternMatcher(String regex, int flags) {
		this.pattern = Pattern.compile(regex, flags);
	}

	public boolean matches(String text) {
		return pattern.matcher(text).matches();
	}
}
