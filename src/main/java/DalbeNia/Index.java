package DalbeNia;

/**
 * An index of a table: one metadata row; its details are attributes.
 */
public class Index extends NamedItem {
	public Index(String name) {
		this.name = name;
	}
}
