package DalbeNia;

/**
 * A stored procedure or routine: one metadata row; its details are attributes.
 */
public class Procedure extends NamedItem {
	public Procedure(String name) {
		this.name = name;
	}
}
