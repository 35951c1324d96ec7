/*
 * Formatter that tests whether an attribute value begins with a prefix and returns one of two
 * strings.
 */
package DalbeNia;

public class StartsWithFunction extends AttributeFormatter implements FunctionDescriptor {

  @Override
  public String getDescription()  {
    return "<rsb:info title='[rss:attr | startswith(substring[, iftrue][, iffalse])]' desc='Returns true (or iftrue) if the " +
            "attribute value starts with the specified parameter, false (or iffalse) otherwise.'>" +
            "<ns prefix=String         name=http://www.vendor.example/formatters/string />" +
            "<input name='substring' desc='The string expected at the begining.' required='true' />" +
            "<input name='iftrue' desc='The optional value returned if the attribute value starts with the parameter value.' " +
            "default= 'true' />" +
            "<input name='iffalse' desc='The optional value returned if the attribute value does not start with the " +
            "parameter value.' default= 'false' />" +
            "<output desc='The string true/false or iftrue/iffalse as described.'/></rsb:info>";
  }

  /**
   * params[0] is the prefix; params[1] and params[2], when present, replace "true" and "false".
   * Matching follows String.startsWith: it is case-sensitive and an empty prefix always matches.
   * So "abc" with "ab", "yes" gives "yes".
   */
  @Override
  public String format(String value, String[] params) throws CoreException {
    if (params.length < 1) {
      throw new CoreException(PlatformUtil.getSourceName(this), "You must set one parameter.");
    }
    String iftrue = params != null && params.length > 1 ? params[1] : "true";
    String iffalse = params != null && params.length > 2 ? params[2] : "false";
    return value.startsWith(params[0]) ? iftrue : iffalse;
  }

}
