package DalbeNia;

/**
 * A table or view as its schema's store lists it; info is its listing row.
 */
public class TableInfo extends NamedItem {
	public TableInfo(String name, ItemInfo info) {
		super(name, info);
	}

	public String getName() {
		return name;
	}
}
