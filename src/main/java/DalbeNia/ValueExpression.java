package DalbeNia;

import java.util.Vector;

/**
 * Literal text in which [attr] stands for an attribute of the visitor's current item and
 * [item.attr] for one of the named item. A missing item or attribute gives "".
 */
public class ValueExpression {
	private String text;
	// String for literal text, String[] { item or null, attr } for a reference
	private Vector parts = new Vector();

	/**
	 * An opening bracket without its closing one fails here.
	 */
	public ValueExpression(String text, ElementNode node) throws FormatException {
		this.text = text;
		int start = 0;
		int open;
		while ((open = text.indexOf('[', start)) >= 0) {
			int close = text.indexOf(']', open);
			if (close < 0) {
				throw new FormatException(node == null ? "" : node.name, "Missing ] in \"" + text + "\".", node);
			}
			if (open > start) parts.add(text.substring(start, open));
			String ref = text.substring(open + 1, close).trim();
			int dot = ref.indexOf('.');
			parts.add(dot < 0 ? new String[] { null, ref } : new String[] { ref.substring(0, dot), ref.substring(dot + 1) });
			start = close + 1;
		}
		if (start < text.length()) parts.add(text.substring(start));
	}

	public String evaluate(ElementVisitor visitor) {
		StringBuilder value = new StringBuilder();
		for (int i = 0; i < parts.size(); i++) {
			Object part = parts.elementAt(i);
			if (part instanceof String) {
				value.append((String)part);
				continue;
			}
			String[] ref = (String[])part;
			FieldHandle item = ref[0] == null ? visitor.getCurrentItem() : visitor.findItem(ref[0]);
			String attr = item == null ? null : item.getAttribute(ref[1]);
			if (attr != null) value.append(attr);
		}
		return value.toString();
	}

	/**
	 * The text as written.
	 */
	@Override
	public String toString() {
		return text;
	}
}
