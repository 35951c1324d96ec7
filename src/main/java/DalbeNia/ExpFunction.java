/*
 * Implements an EXP function: the help XML describes its signature, and evaluate raises e to one
 * numeric argument and returns the result as a string.
 */
package DalbeNia;

public class ExpFunction extends AbstractFunction implements FunctionDescriptor {
  @Override
  public String getHelp() {
	return "<rsb:info title='EXP ( float_expression )' "
		+ "desc='Returns the exponential value of the specified float expression. For example, EXP(LOG(20)) is 20.'>"
		+ "<ns prefix=SqlMath        name=http://www.vendor.example/formatters/string />"
		+ "<input name='float_expression' desc='The float expression.' req=true />"
		+ "<output desc='The exponent of the float expression.' xs:type='float'/>"
		+ "</rsb:info>";
  }

  @Override
  public String evaluate(String[] args) throws CoreException {
	// Any argument count other than one throws.
	if (args.length == 1) {
	  double[] f = new double[1];
	  if (!NumberUtil.tryParse(args[0], f)) {
		NumberUtil.reportInvalidNumber("EXP", args[0]);
	  }
	  // String concatenation uses Java's double formatting, so an argument of 0 gives "1.0".
	  return "" + Math.pow(Math.E, f[0]);
	} else {
	  throw FunctionErrorFactory.create("EXP", "You must set one parameter.", new Object[0]);
	}
  }
}
