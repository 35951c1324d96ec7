package DalbeNia;

/**
 * An element of a script. The element classes name the same three calls differently: run is
 * evaluate, execute or visit; the name is getKeyword, getName or tagName; output is write or
 * render. Each name hands on to the next in its ring, so a class overrides one name of each ring
 * and every caller reaches it; a class that overrides none of a ring loops until the stack ends.
 */
public interface Element {
	default void evaluate(ElementVisitor visitor) throws CoreException {
		execute(visitor);
	}

	default void execute(ElementVisitor visitor) throws CoreException {
		visit(visitor);
	}

	default void visit(ElementVisitor visitor) throws CoreException {
		evaluate(visitor);
	}

	default String getKeyword() {
		return getName();
	}

	default String getName() {
		return tagName();
	}

	default String tagName() {
		return getKeyword();
	}

	default void write(OutputSink sink) throws CoreException {
		render(sink);
	}

	default void render(OutputSink sink) throws CoreException {
		write(sink);
	}
}
