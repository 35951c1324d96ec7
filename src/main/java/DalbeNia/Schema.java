package DalbeNia;

/**
 * A database schema (a dataset): one metadata row; its details are attributes.
 */
public class Schema extends NamedItem {
	public Schema(String name) {
		this.name = name;
	}
}
