package DalbeNia;

/**
 * A CoreException raised while a function evaluates its arguments.
 */
public class EvaluationException extends CoreException {
	public EvaluationException(String code, String message) {
		super(code, message);
	}
}
