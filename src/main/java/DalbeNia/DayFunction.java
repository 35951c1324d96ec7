/*
 * Implements the script function DAY. It accepts exactly one date argument and passes it, with no
 * options, to a shared DayFormatter. getDescription returns the function's help metadata.
 */
package DalbeNia;

public class DayFunction extends AbstractFunction implements FunctionDescriptor
{
	private static final DayFormatter formatter = new DayFormatter();
	
	
	@Override
	public String getDescription() {
		return "<rsb:info title='DAY(date)' desc='Returns the integer that specifies the day component of the specified date.'>" +
			"<ns prefix=SqlDate         name=http://www.formatters.example/formatters/string />" +
			"<input name='date' desc='The datetime string that specifies the date.' req=true/>" +
			"<output desc='The integer that specifies the day of the specified date.' xs:type='int'/>" +
		"</rsb:info>";
	}
	
	@Override
	public String evaluate(String[] args) throws CoreException {
		// Any argument count other than one is rejected before formatting.
		if (args.length != 1) {
			throw ErrorFactory.create("DAY", "You must set one parameter.", new Object[0]);
		}
		return formatter.format(args[0], new String[0]);
	}
}
