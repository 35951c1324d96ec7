package DalbeNia;

/**
 * Receives the events of a JsonEventParser. A member fires onStartElement(key), its value's
 * events, then onEndElement(key); a scalar value is one onCharacters with the raw token (quotes
 * and escapes kept); an object or array fires "{" or "[" as a start and "}" or "]" as an end.
 */
public interface JsonEventListener {
	void onStartElement(String text);

	void onEndElement(String text);

	void onCharacters(String text);

	default void onStartDocument() {
	}

	default void onEndDocument() {
	}

	default void onIgnorableWhitespace(String text) {
	}

	default void onJson(String text) {
	}
}
