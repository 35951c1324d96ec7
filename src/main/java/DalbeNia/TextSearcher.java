package DalbeNia;

/**
 * Tells whether a text holds another: the parameters are the text to find, the result if found and
 * the result if not. A null value gives the result if not.
 */
public class TextSearcher extends FormatterBase {
	public String apply(String value, String[] params) throws CoreException {
		return evaluate(value, params);
	}

	@Override
	public String format(String value, String[] params) throws CoreException {
		return StringUtil.contains(value, params[0], false) ? params[1] : params[2];
	}
}
