package DalbeNia;

/**
 * A schema as a context reports it: its name, and the store that lists its tables and views.
 */
public class SchemaInfo {
	public String name;
	public SchemaStore store;

	public SchemaInfo(String name, SchemaStore store) {
		this.name = name;
		this.store = store;
	}
}
