package DalbeNia;

/**
 * An attribute of an element node, by its name as written.
 */
public class NodeAttribute {
	private String name;
	private String value;

	public NodeAttribute(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
