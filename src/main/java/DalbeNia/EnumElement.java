package DalbeNia;

/**
 * {@code <rsb:enum>}: runs the elements of its body in order, as call does.
 */
public class EnumElement extends CallElement {
	static final SchemeResolver SCHEME_RESOLVER = new SchemeResolver("enum", "rsb:enum", "api:enum", "arc:enum");

	public EnumElement(ElementNode node) throws FormatException {
		super(node, SCHEME_RESOLVER);
	}
}
