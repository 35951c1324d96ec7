/*
 * Holds a call's name, optional qualifier and argument list; clone gives the copy its own argument
 * list, and rewriting goes into the arguments.
 */
package DalbeNia;

/**
 * A scalar function call, [qualifier.]NAME(arguments). The argument list is never null.
 */
public class FunctionCall extends Expression {
	private String name;
	private String qualifier;
	private NodeList arguments;

	public FunctionCall(String name, NodeList arguments) {
		this(name, null, arguments);
	}

	public FunctionCall(String name, String qualifier, NodeList arguments) {
		this.name = name;
		this.qualifier = qualifier;
		// A null list becomes an empty one, so getArguments, rewriting and toString need no null
		// check.
		this.arguments = arguments == null ? new NodeList() : arguments;
	}

	public String getName() {
		return name;
	}

	public String getQualifier() {
		return qualifier;
	}

	public NodeList getArguments() {
		return arguments;
	}

	@Override
	public boolean isQualified() {
		return qualifier != null;
	}

	@Override
	public Object clone() {
		FunctionCall copy = (FunctionCall) super.clone();
		// The list is copied so that the clone and this call do not share one argument list.
		copy.arguments = (NodeList) copy(arguments);
		return copy;
	}

	@Override
	protected void rewriteChildren(ExpressionRewriter rewriter) throws Exception {
		rewrite(arguments, rewriter);
	}

	@Override
	public String toString() {
		return (qualifier == null ? "" : qualifier + ".") + name + "(" + arguments + ")";
	}
}
