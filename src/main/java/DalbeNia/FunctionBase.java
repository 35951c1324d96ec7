package DalbeNia;

/**
 * A SQL function over typed values, with its name, its result type (a java.sql.Types code) and
 * the least and most arguments it takes. invoke(context, args) is the one entry: by default it
 * goes on to evaluate(FunctionContext, args) and from there to evaluate(EvaluationContext, args).
 * A class overrides the step that does its work.
 */
public abstract class FunctionBase {
	protected static final ValueConverter converter = new ValueConverter();

	protected final String name;
	protected final int sqlType;
	protected final int minArgs;
	protected final int maxArgs;

	public FunctionBase(String name, int sqlType, int minArgs, int maxArgs) {
		this.name = name;
		this.sqlType = sqlType;
		this.minArgs = minArgs;
		this.maxArgs = maxArgs;
	}

	public Object invoke(FunctionContext context, Object[] args) throws Exception {
		return evaluate(context, args);
	}

	public Object evaluate(FunctionContext context, Object[] args) throws Exception {
		return evaluate((EvaluationContext)context, args);
	}

	public Object evaluate(EvaluationContext context, Object[] args) throws Exception {
		throw new CoreException(name, "The function is not supported.");
	}

	/**
	 * Rejects a missing argument list and one with fewer or more arguments than the function takes.
	 */
	protected void checkArguments(Object[] args) throws CoreException {
		if (args == null || args.length < minArgs || args.length > maxArgs) {
			throw ErrorFactory.create(name, "The number of parameters is not valid.");
		}
	}

	protected void validateArgs(Object[] args) throws CoreException {
		checkArguments(args);
	}

	protected boolean isNull(Object value) {
		return value == null;
	}
}
