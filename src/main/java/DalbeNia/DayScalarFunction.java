/*
 * Returns the day component of the first argument after coercing it to a date, passing a null
 * argument through as null.
 */
package DalbeNia;

import java.sql.Types;

public class DayScalarFunction extends ScalarFunction
{
public DayScalarFunction()
	{
		super("DAY",Types.INTEGER,1,1);
	}
  @Override
  public Object evaluate(FunctionContext context,Object[] args) throws Exception 
  {
  	validateArgs(args);
  	if (isNull(args[0])) return null;
  	return DateCoercer.coerce(args[0],new DateContext()).getDay();
  }
}
