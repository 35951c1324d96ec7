package DalbeNia;

/**
 * Writes JSON text, adding the commas. writeValue(name, raw) writes "name":raw, or only "name":
 * when raw is null so that an object or array can follow; a null name writes the value alone.
 */
public class JsonBuilder {
	private StringBuilder text = new StringBuilder();
	private boolean needComma;

	public JsonBuilder reset() {
		text.setLength(0);
		needComma = false;
		return this;
	}

	public String getText() {
		return text.toString();
	}

	public JsonBuilder writeValue(String name, String raw) {
		if (needComma) text.append(',');
		if (name != null) {
			PlatformUtil.appendJsonString(name, true, text);
			text.append(':');
		}
		if (raw != null) {
			text.append(raw);
		}
		needComma = raw != null;
		return this;
	}

	public JsonBuilder property(String name) {
		return writeValue(name, null);
	}

	/**
	 * A string value, quoted.
	 */
	public JsonBuilder value(String value) {
		return writeValue(null, StringUtil.toJsonString(value));
	}

	public JsonBuilder beginObject() {
		return open('{');
	}

	public JsonBuilder startObject() {
		return beginObject();
	}

	public JsonBuilder endObject() {
		return close('}');
	}

	public JsonBuilder beginArray() {
		return open('[');
	}

	public JsonBuilder endArray() {
		return close(']');
	}

	private JsonBuilder open(char bracket) {
		if (needComma) text.append(',');
		text.append(bracket);
		needComma = false;
		return this;
	}

	private JsonBuilder close(char bracket) {
		text.append(bracket);
		needComma = true;
		return this;
	}

	/**
	 * Opens an object, after its name when one is given.
	 */
	public JsonBuilder beginObject(String name) {
		if (name != null) writeValue(name, null);
		return beginObject();
	}

	public JsonBuilder beginArray(String name) {
		if (name != null) writeValue(name, null);
		return beginArray();
	}

	/**
	 * A decoded Avro value: numbers and booleans as they are, bytes in Base64, strings and enum
	 * symbols quoted.
	 */
	public JsonBuilder appendTyped(String name, ValueKind kind, Object value) {
		String raw;
		if (value == null) {
			raw = "null";
		} else if (value instanceof byte[]) {
			raw = StringUtil.toJsonString(PlatformUtil.toBase64((byte[])value));
		} else if (kind == ValueKind.CString || kind == ValueKind.Enums) {
			raw = StringUtil.toJsonString(value.toString());
		} else {
			raw = value.toString();
		}
		return writeValue(name, raw);
	}
}
