package DalbeNia;

/**
 * Named string values that can be read, written and removed.
 */
public interface ValueStore {
	boolean contains(String key) throws Exception;

	String getValue(String key) throws Exception;

	void setValue(String key, String val) throws Exception;

	void setInt(String key, int val) throws Exception;

	void remove(String key) throws Exception;
}
