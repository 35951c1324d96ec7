/*
 * Formatter function that turns a path argument into its absolute form through PathResolver, and
 * describes itself with an info tag giving its class name, namespace and output.
 */
package DalbeNia;

public class AbsolutePathFunction
  extends AbstractFunction
  implements FunctionDescriptor {

  @Override
  public String getInfo() {
    StringBuilder info = new StringBuilder();

    info.append("<rsb:info title='[rss:attr | ");
    info.append(StringUtil.getClassName(this));
    info.append("()]' ");
    info.append("desc='Returns the absolute path for the specified path string.'>");
    info.append("<ns prefix='Path'           name='http://www.vendor.example/formatters/path' />");
    info.append("<output desc='The fully qualified location path.'/>");
    info.append("</rsb:info>");

    return info.toString();
  }

  @Override
  public String evaluate(String argument, String[] params)
    throws CoreException {

    // validate arguments.
    if (StringUtil.isEmpty(argument)) return "";
    
    // An empty argument has already returned an empty string, so the resolver only sees non-empty
    // paths; params is not used.
    return StringUtil.toStringValue(PathResolver.resolve(argument));
  } 

}
