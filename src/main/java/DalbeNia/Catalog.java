package DalbeNia;

/**
 * A catalog (a project): one metadata row; its details are attributes.
 */
public class Catalog extends NamedItem {
	public Catalog(String name) {
		this.name = name;
	}
}
