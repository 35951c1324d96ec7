package DalbeNia;

/**
 * A named handle; as a list entry it keeps the listing row it came from.
 */
public class NamedItem extends FieldHandle {
	public String name;
	public ItemInfo info;

	public NamedItem() {
	}

	public NamedItem(String name, ItemInfo info) {
		this.name = name;
		this.info = info;
	}
}
