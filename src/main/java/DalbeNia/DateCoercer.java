package DalbeNia;

/**
 * Turns a function argument into a date: a DateContext stays as it is, anything else is read from
 * its text by the given context.
 */
public class DateCoercer {
	public static DateContext coerce(Object value, DateContext context) throws CoreException {
		return value instanceof DateContext ? (DateContext)value : context.parse(value.toString());
	}
}
