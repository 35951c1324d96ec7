/*
 * Implements a one-argument FLOOR: it parses the text as a double, floors it and formats the
 * result back to a string.
 */
package DalbeNia;

public class FloorFunction extends AbstractFunction implements FunctionDescriptor
{
	@Override
	public String getHelpXml()
	{
		return "<rsb:info title='FLOOR ( numeric_expression )' desc='Returns the largest integer less than or equal to the numeric expression.'>" +
			 "<ns prefix=SqlMath        name=http://www.vendor.example/formatters/string />" +
			"<input name='numeric_expression' desc='The expression of an indeterminate numeric data type except for the bit data type.' required='true' />" +
			"<output desc='The largest integer less than or equal to the specified number.' xs:type='int'/>" +
		"</rsb:info>";
	}

	@Override
	public String evaluate(String[] args) throws EvaluationException
	{
		if (args.length != 1)
			throw ErrorFactory.create("FLOOR", "You must set one parameter.");

		double[] numbers = new double[1];
		// If reportInvalidNumber returns instead of throwing, numbers[0] is still 0.0 and the
		// result is the floor of zero.
		if (!NumberUtil.tryParse(args[0], numbers))
			NumberUtil.reportInvalidNumber("FLOOR", args[0]);

		// For "-2.5", Math.floor gives -3.0, not -2.
		double result = Math.floor(numbers[0]);
		return "" + NumberUtil.formatNumber(result);
	}
}
