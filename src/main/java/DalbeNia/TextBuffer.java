package DalbeNia;

/**
 * A mutable text whose contents are replaced in place, so every holder of the buffer sees a
 * change. Its value is never null.
 */
public class TextBuffer {
	private final StringBuilder text = new StringBuilder();

	public String value() {
		return text.toString();
	}

	public String getValue() {
		return value();
	}

	public void assign(String value) {
		text.setLength(0);
		if (value != null) text.append(value);
	}

	public void setValue(String value) {
		assign(value);
	}

	public void clear() {
		text.setLength(0);
	}

	public void append(String value) {
		text.append(value);
	}

	public int length() {
		return text.length();
	}

	public boolean endsWith(String suffix) {
		return value().endsWith(suffix);
	}

	public void set(String value) {
		assign(value);
	}

	public void reset() {
		clear();
	}

	/**
	 * True when the value equals the text, ignoring case; an empty buffer matches nothing.
	 */
	public boolean matches(String text) {
		return length() > 0 && value().equalsIgnoreCase(text);
	}
}
