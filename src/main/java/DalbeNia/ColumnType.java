package DalbeNia;

/**
 * A table column as a statement's schema holds it: its name, BigQuery type and mode, and its
 * position in the table.
 */
public class ColumnType {
	public String name;
	public String type;
	public String mode;
	public int position;

	public ColumnType(String name, String type, String mode, int position) {
		this.name = name;
		this.type = type;
		this.mode = mode;
		this.position = position;
	}
}
