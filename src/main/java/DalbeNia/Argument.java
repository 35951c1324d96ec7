package DalbeNia;

/**
 * A column or parameter descriptor: its name and its attributes ("other:dataType", ...).
 */
public class Argument extends NamedItem {
	public Argument(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
