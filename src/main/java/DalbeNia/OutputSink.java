package DalbeNia;

/**
 * Receives what elements write of themselves: their keywords and start tags, as text.
 */
public class OutputSink {
	protected StringBuilder out = new StringBuilder();

	public void writeKeyword(String keyword) {
		out.append(keyword).append('\n');
	}

	public void write(String text) {
		out.append(text);
	}

	public OutputSink startElement(ElementNode node) {
		out.append('<').append(node.name);
		return this;
	}

	/**
	 * Closes the start tag.
	 */
	public OutputSink finish() {
		out.append(">\n");
		return this;
	}

	@Override
	public String toString() {
		return out.toString();
	}
}
