package DalbeNia;

/**
 * A table or view: one metadata row; its type is the attribute TableType, its other details are
 * attributes too.
 */
public class Table extends NamedItem implements TableMetadata {
	public Table(String name) {
		this.name = name;
	}

	public Table(String name, String tableType) {
		this(name);
		putAttribute("TableType", tableType);
	}

	@Override
	public String getTableType() {
		return getAttribute("TableType");
	}
}
