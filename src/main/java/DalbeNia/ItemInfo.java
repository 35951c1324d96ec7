package DalbeNia;

/**
 * One request, result row or column row of named string values. Names ignore case, values may be
 * null. A name may hold a list: setting "Name#" appends to the list Name, read back with count
 * and getIndexed; plain get and set reach its first entry.
 */
public interface ItemInfo {
	String get(String name);

	void set(String name, String value);

	void setIndexed(String name, String value, int index);

	int count(String name);

	String getIndexed(String name, int index);

	/**
	 * Fills in the names of the defaults this item does not hold yet.
	 */
	void addDefaults(ItemInfo defaults);

	/**
	 * Copies every value of the source over this item's.
	 */
	void copyFrom(ItemInfo source);

	/**
	 * Marks the item as a schema row ("@isschema"); false clears the mark.
	 */
	void setSchema(boolean schema);

	/**
	 * Sets the item's status ("@status"); null clears it.
	 */
	void setStatus(String status);

	default String getValue(String name) {
		return get(name);
	}

	default String getProperty(String name) {
		return get(name);
	}

	default void setValue(String name, String value) {
		set(name, value);
	}

	default void put(String name, String value) {
		set(name, value);
	}
}
