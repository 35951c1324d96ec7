package DalbeNia;

/**
 * A script element that is written wrongly or fails as it runs. The message is the text alone;
 * the keyword and the node tell the host where it happened.
 */
public class FormatException extends CoreException {
	public final String keyword;
	public final ElementNode node;

	public FormatException(String keyword, String message, ElementNode node) {
		super("", message);
		this.keyword = keyword;
		this.node = node;
	}
}
