package DalbeNia;

/**
 * Base of the items that can be cloned field by field.
 */
public class CloneableItem implements Cloneable {
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
