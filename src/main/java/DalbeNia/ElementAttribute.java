package DalbeNia;

/**
 * The attribute a tree builder puts in ElementNode.attributes; elements read it as either type.
 */
public class ElementAttribute extends NodeAttribute {
	public ElementAttribute(String name, String value) {
		super(name, value);
	}
}
