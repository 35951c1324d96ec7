package DalbeNia;

/**
 * A text formatter whose work is written as isAlpha(value, params).
 */
public abstract class StringFormatter extends AbstractFunction {
	public abstract String isAlpha(String value, String[] params) throws CoreException;

	@Override
	public String format(String value, String[] params) throws CoreException {
		return isAlpha(value, params);
	}
}
