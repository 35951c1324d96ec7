package DalbeNia;

import java.util.Vector;

/**
 * A connection as the metadata layer reads it: its properties (names ignore case), the
 * components registered on it and its log. A ConnectionSetting is read from the property of the
 * same name.
 */
public class ConnectionContext {
	private ItemInfo properties;
	private Vector components = new Vector();
	private DataLogger logger;

	/**
	 * With Logfile set, log lines up to the Verbosity level (default 1) go to that file.
	 */
	public ConnectionContext(ItemInfo properties) {
		this.properties = properties;
		String logfile = properties.get("Logfile");
		if (!PlatformUtil.isNullOrEmpty(logfile)) {
			this.logger = new DataLogger(logfile, PlatformUtil.parseInt(properties.get("Verbosity"), 1));
		}
	}

	public String getProperty(String name) {
		return properties.get(name);
	}

	public boolean getBooleanProperty(String name, boolean defaultValue) {
		return PlatformUtil.toBoolean(getProperty(name), defaultValue);
	}

	/**
	 * The setting's value: a String, or for a list setting the comma-separated parts as a
	 * String[]. Unset gives null.
	 */
	public Object getValue(ConnectionSetting setting) {
		String value = getProperty(setting.name());
		if (value == null || !setting.isList) {
			return value;
		}
		String[] parts = PlatformUtil.split(value, true, ',');
		for (int i = 0; i < parts.length; i++) {
			parts[i] = parts[i].trim();
		}
		return parts;
	}

	public boolean getBoolean(ConnectionSetting setting, boolean defaultValue) {
		return getBooleanProperty(setting.name(), defaultValue);
	}

	public void addComponent(Object component) {
		components.add(component);
	}

	/**
	 * The first registered component of the type, or null.
	 */
	public Object getComponent(Class type) {
		for (int i = 0; i < components.size(); i++) {
			if (type.isInstance(components.get(i))) {
				return components.get(i);
			}
		}
		return null;
	}

	/**
	 * Null when no Logfile is set.
	 */
	public DataLogger getLogger() {
		return logger;
	}

	public void log(String message, int level, String category, String subcategory) {
		if (logger != null) {
			logger.log(level, category + "/" + subcategory, message);
		}
	}
}
