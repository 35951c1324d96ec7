package DalbeNia;

/**
 * A result column: its name, by which a row's value is read, and its type name.
 */
public class ColumnDefinition {
	public String name;
	public String type;

	public ColumnDefinition(String name, String type) {
		this.name = name;
		this.type = type;
	}
}
