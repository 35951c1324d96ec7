package DalbeNia;

/**
 * Evaluates text against the arguments of a context; the caller hands one in.
 */
public interface Evaluator {
	Object evaluate(String text, ArgumentContext ctx) throws Exception;
}
