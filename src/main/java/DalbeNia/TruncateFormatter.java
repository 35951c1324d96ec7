/*
 * Formatter that cuts its input to at most the character count given as the first parameter, and
 * describes that usage in an info markup string.
 */
package DalbeNia;

/**
 * Description : Truncates the input to the number of characters given by the parameter
 */
public class TruncateFormatter extends FormatterBase implements FunctionDescriptor
{
	
	
	@Override
	public String getDescription()
	{
		return "<rsb:info title='[rss:attr | truncate(integer_count)]' desc='Truncates the attribute value to the number of characters specified by the parameter.'>" +
			"<ns prefix=String         name=http://formatters.example/formatters/string />" +
			"<input name='count' desc='The number of characters in the resulting string.' required='true' />" +
			"<output desc='The truncated string.'/>" +	
		"</rsb:info>";
	}

	@Override
	public String format(String input, String[] parameters) throws CoreException
	{
		// Throws when no parameter is given; any extra parameters are ignored.
		if (parameters.length < 1)
			throw (new CoreException(PlatformUtil.getShortName(this), "You must set one parameter."));
			
		// toInt receives 1 as its default. A negative count returns the input whole. For example,
		// 'hello' with a count of 3 gives 'hel', and with 10 it gives 'hello'.
		int len = PlatformUtil.toInt(parameters[0], 1);
		if (len < 0) 
			return input;
		if (input.length() <= len) 
			return input;		
		return input.substring(0, len);
	}
}
