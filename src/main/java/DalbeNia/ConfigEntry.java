package DalbeNia;

/**
 * One named read or write of a handler setting, handed to resolveProperty. Names compare
 * ignoring case. A value that is not a number reads as 0 through getIntValue.
 */
public class ConfigEntry {
	private final String name;
	private final String value;
	private final boolean read;

	public ConfigEntry(String name) {
		this.name = name;
		this.value = null;
		this.read = true;
	}

	public ConfigEntry(String name, String value) {
		this.name = name;
		this.value = value;
		this.read = false;
	}

	public boolean hasName(String name) {
		return PlatformUtil.equalsIgnoreCase(this.name, name);
	}

	public boolean isRead() {
		return read;
	}

	public String getName() {
		return name;
	}

	public String getStringValue() {
		return value;
	}

	public int getIntValue() {
		return PlatformUtil.parseInt(value, 0);
	}
}
