/*
 * Formatter that returns one of two strings, depending on whether every character of the input is
 * a letter.
 */
package DalbeNia;

public class IsAlphaFunction extends StringFormatter implements FunctionDescriptor {
  @Override
  public String getHelp() {
	return "<rsb:info title='[rss:attr | " + PlatformUtil.formatterName(this) + "([ifalpha][, ifnotalpha])]' "
		+ "desc='Returns true (or ifalpha) if all characters in the attribute "
		+ "value are alphabetic and there is at least one character, false "
		+ "(or ifnotalpha) otherwise.'>"
		+ "<ns prefix=String         name=http://www.vendor.example/formatters/string />"
		+ "<input name='ifalpha' desc='The optional value returned if the attribute value is alphabetic.' default= 'true' />"
		+ "<input name='ifnotalpha' desc='The optional value returned if the attribute value is not alphabetic.' default= 'false' />"
		+ "<output desc='The string true/false or ifalpha/ifnotalpha as described.'/>"
		+ "</rsb:info>";
  }

  @Override
  public String isAlpha(String input, String[] params) throws CoreException {
	// Both parameters are optional; with no params the results are "true" and "false", and a
	// single param replaces only the alphabetic result.
	String ifAlpha = params != null && params.length > 0 ? params[0] : "true";
	String ifNotAlpha = params != null && params.length > 1 ? params[1] : "false";
	// Null or empty input counts as not alphabetic, since at least one character is required.
	if (PlatformUtil.isNullOrEmpty(input)) {
	  return ifNotAlpha;
	} else {
	  for (int i = 0; i < input.length(); i++) {
		// Stops at the first non-letter: "abc" yields ifAlpha, while "ab1" yields ifNotAlpha at
		// index 2; letters from any script pass Character.isLetter.
		if (!(Character.isLetter(input.charAt(i)))) return ifNotAlpha;
	  }
	  return ifAlpha;
	}
  }
}
