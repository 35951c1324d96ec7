package DalbeNia;

/**
 * A function or formatter of text values. evaluate(String[]) is the one entry: by default its
 * first argument is the value and the rest are the parameters, handed to evaluate(value, params)
 * and from there to format(value, params). A class overrides the step that does its work.
 */
public abstract class AbstractFunction {
	public String evaluate(String[] args) throws CoreException {
		String[] params = new String[Math.max(args.length - 1, 0)];
		if (params.length > 0) System.arraycopy(args, 1, params, 0, params.length);
		return evaluate(args.length > 0 ? args[0] : null, params);
	}

	public String evaluate(String value, String[] params) throws CoreException {
		return format(value, params);
	}

	public String format(String value, String[] params) throws CoreException {
		throw new CoreException(PlatformUtil.formatterName(this), "The function is not supported.");
	}
}
