package DalbeNia;

/**
 * Gives the day of the month of a date text ("2024-03-15" gives "15"). It holds no state, so one
 * instance serves every caller.
 */
public class DayFormatter extends FormatterBase {
	@Override
	public String format(String value, String[] params) throws CoreException {
		return Integer.toString(new DateContext().parse(value).getDay());
	}
}
