/*
 * SQL CONTAINS function. The description publishes its signature, and evaluate hands the search to
 * one TextSearcher shared by all instances.
 */
package DalbeNia;

public class ContainsFunction extends SqlFunction implements FunctionDescriptor {

  private static final TextSearcher searcher = new TextSearcher();

  @Override
  public String getDescription() {
    return "<rsb:info title='CONTAINS(expressionToSearch, expressionToFind)' desc='Returns 1 if " +
            "expressionToFind is found within expressionToSearch; otherwise, 0.'>" +
            "<ns prefix=SqlString         name=http://www.vendor.example/formatters/string />" +
            "<input name='expressionToSearch' desc='The character expression, typically a column, to " +
            "search.' req='true'/>" +
            "<input name='expressionToFind' desc='The character expression to find.' req='true'/>" +
            "<output desc='Returns 1 if expressionToFind is found within expressionToSearch; otherwise, " +
            "0.' xs:type='int'/></rsb:info>";
  }

  @Override
  public String evaluate(String[] params) throws CoreException {

    // Any argument count other than two throws before the searcher is reached.
    if (params.length != 2) {
      throw ErrorFactory.create(PlatformUtil.getSourceName(this),
              "Two parameters are required.", new Object[0]);
    }

    // The searcher gets the text plus {expressionToFind, "1", "0"}; the last two are the results
    // the description lists for found and not found.
    return searcher.apply(params[0], new String[] { params[1], "1", "0"});
  }

}
