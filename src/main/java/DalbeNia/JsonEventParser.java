package DalbeNia;

import java.util.ArrayList;

/**
 * A push tokenizer for JSON text that arrives in pieces: input() appends text, parse() fires the
 * events of every complete token and keeps a token that is cut off until more text arrives. Values
 * reach the listener as raw tokens (see JsonEventListener). No document tree is kept.
 */
public class JsonEventParser {
	private JsonEventListener listener;
	private StringBuilder buffer = new StringBuilder();
	private int pos;
	private boolean buildDom;
	private boolean cacheContent = true;
	private boolean fireEventsOnBrackets = true;
	private boolean started;
	// The open objects and arrays, and for each object the key whose value is being read.
	private StringBuilder containers = new StringBuilder();
	private ArrayList<String> keys = new ArrayList<String>();

	public JsonEventParser(JsonEventListener listener) {
		this.listener = listener;
	}

	public void setBuildDom(boolean buildDom) {
		this.buildDom = buildDom;
	}

	/**
	 * Takes one "Name=Value" setting: CacheContent, FireEventsOnBrackets.
	 */
	public void config(String setting) {
		int eq = setting.indexOf('=');
		String name = eq < 0 ? setting : setting.substring(0, eq).trim();
		boolean value = eq < 0 || PlatformUtil.toBoolean(setting.substring(eq + 1).trim(), false);
		if (name.equalsIgnoreCase("CacheContent")) {
			cacheContent = value;
		} else if (name.equalsIgnoreCase("FireEventsOnBrackets")) {
			fireEventsOnBrackets = value;
		}
	}

	public void input(char[] chars, int offset, int count) {
		buffer.append(chars, offset, count);
	}

	public void input(String text) {
		buffer.append(text);
	}

	public void parse() throws CoreException {
		int length = buffer.length();
		while (pos < length) {
			char c = buffer.charAt(pos);
			if (isSpace(c)) {
				int start = pos;
				while (pos < length && isSpace(buffer.charAt(pos))) pos++;
				listener.onIgnorableWhitespace(buffer.substring(start, pos));
				continue;
			}
			if (!started) {
				started = true;
				listener.onStartDocument();
			}
			if (c == ',' || c == ':') {
				pos++;
			} else if (c == '{' || c == '[') {
				pos++;
				containers.append(c);
				keys.add(null);
				if (fireEventsOnBrackets) listener.onStartElement(String.valueOf(c));
			} else if (c == '}' || c == ']') {
				if (containers.length() == 0) {
					throw new CoreException("", "Invalid JSON markup: unexpected '" + c + "'.");
				}
				pos++;
				containers.setLength(containers.length() - 1);
				keys.remove(keys.size() - 1);
				if (fireEventsOnBrackets) listener.onEndElement(String.valueOf(c));
				endValue();
			} else {
				int end = tokenEnd(c);
				if (end < 0) {
					break;
				}
				String token = buffer.substring(pos, end);
				pos = end;
				if (inObject() && keys.get(keys.size() - 1) == null) {
					String key = decodeValue(token);
					keys.set(keys.size() - 1, key);
					listener.onStartElement(key);
				} else {
					listener.onCharacters(token);
					endValue();
				}
			}
		}
		buffer.delete(0, pos);
		pos = 0;
	}

	private boolean inObject() {
		return containers.length() > 0 && containers.charAt(containers.length() - 1) == '{';
	}

	private void endValue() {
		if (containers.length() == 0) {
			listener.onEndDocument();
		} else if (inObject()) {
			String key = keys.set(keys.size() - 1, null);
			listener.onEndElement(key);
		}
	}

	/**
	 * The end of the token at pos, or -1 when the buffer ends inside it.
	 */
	private int tokenEnd(char c) {
		int i = pos + 1;
		if (c == '"') {
			while (i < buffer.length()) {
				char d = buffer.charAt(i);
				if (d == '\\') {
					i += 2;
				} else if (d == '"') {
					return i + 1;
				} else {
					i++;
				}
			}
			return -1;
		}
		while (i < buffer.length()) {
			char d = buffer.charAt(i);
			if (isSpace(d) || d == ',' || d == ':' || d == '}' || d == ']') {
				return i;
			}
			i++;
		}
		return -1;
	}

	private static boolean isSpace(char c) {
		return c == ' ' || c == '\t' || c == '\n' || c == '\r';
	}

	/**
	 * The value of a raw token: a string without its quotes and escapes, null for the literal
	 * null, any other token as written.
	 */
	public static String decodeValue(String raw) {
		if (raw == null || raw.equals("null")) {
			return null;
		}
		if (raw.length() < 2 || raw.charAt(0) != '"') {
			return raw;
		}
		StringBuilder sb = new StringBuilder(raw.length());
		for (int i = 1; i < raw.length() - 1; i++) {
			char c = raw.charAt(i);
			if (c != '\\' || i + 1 >= raw.length() - 1) {
				sb.append(c);
				continue;
			}
			c = raw.charAt(++i);
			switch (c) {
				case 'n': sb.append('\n'); break;
				case 'r': sb.append('\r'); break;
				case 't': sb.append('\t'); break;
				case 'b': sb.append('\b'); break;
				case 'f': sb.append('\f'); break;
				case 'u':
					sb.append((char)Integer.parseInt(raw.substring(i + 1, i + 5), 16));
					i += 4;
					break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
