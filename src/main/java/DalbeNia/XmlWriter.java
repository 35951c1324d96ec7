package DalbeNia;

/**
 * The sink that turns elements into Java statements run against a context variable. Values are
 * written as string literals, absent ones as null, and variables bare; each line is indented two
 * spaces a level.
 */
public class XmlWriter extends OutputSink {
	private String contextName;
	private int level = 0;
	private boolean lineStart = true;
	private int variables = 0;

	public XmlWriter(String contextName) {
		this.contextName = contextName;
	}

	public XmlWriter append(String text) {
		if (lineStart) {
			for (int i = 0; i < level; i++) out.append("  ");
			lineStart = false;
		}
		out.append(text);
		return this;
	}

	public XmlWriter newLine() {
		out.append('\n');
		lineStart = true;
		return this;
	}

	public XmlWriter endStatement() {
		return append(";").newLine();
	}

	public XmlWriter indent() {
		level++;
		return this;
	}

	public XmlWriter unindent() {
		level--;
		return this;
	}

	public XmlWriter appendContextName() {
		return append(contextName);
	}

	/**
	 * A comment naming the element and its line.
	 */
	public XmlWriter appendNodeInfo(ElementNode node) {
		return append("// line " + node.lineNumber + ": <" + node.name + ">");
	}

	/**
	 * A local name not used before in this writer: "oldstream1", "oldstream2", ...
	 */
	public String newVariableName(String base) {
		return base + (++variables);
	}

	/**
	 * The arguments of an Exec call whose value is a variable of the generated code.
	 */
	public XmlWriter appendExecArguments(String className, String keyword, ValueExpression item, ValueExpression attr,
			VariableRef value, ValueExpression ns, ValueExpression copyFrom) {
		appendLiteral(keyword).append(", ");
		appendLiteral(item).append(", ");
		appendLiteral(attr).append(", ");
		append(value.name).append(", ");
		appendLiteral(ns).append(", ");
		return appendLiteral(copyFrom);
	}

	/**
	 * The arguments of an Exec call whose value is literal text.
	 */
	public XmlWriter appendExecValueArguments(String className, String keyword, ValueExpression item, ValueExpression attr,
			String value, ValueExpression ns, ValueExpression copyFrom) {
		appendLiteral(keyword).append(", ");
		appendLiteral(item).append(", ");
		appendLiteral(attr).append(", ");
		appendLiteral(value).append(", ");
		appendLiteral(ns).append(", ");
		return appendLiteral(copyFrom);
	}

	private XmlWriter appendLiteral(Object value) {
		if (value == null) return append("null");
		StringBuilder literal = new StringBuilder();
		PlatformUtil.appendJsonString(value.toString(), true, literal);
		return append(literal.toString());
	}

	public XmlWriter startElement(String name) {
		return append("<" + name);
	}

	public XmlWriter closeStart() {
		return append(">").newLine();
	}

	@Override
	public OutputSink startElement(ElementNode node) {
		return startElement(node.name);
	}

	@Override
	public OutputSink finish() {
		return closeStart();
	}
}
