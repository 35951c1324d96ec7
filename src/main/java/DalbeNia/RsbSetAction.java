/*
 * Implements the <rsb:set> element, which can be interpreted directly or written out as code.
 * Construction accepts only the item, attr, value, ns and copyfrom attributes. It requires attr or
 * item, and rejects copyfrom together with attr. apply picks the target item, sets the attr value,
 * adds a namespace and finally copies attributes from another item. The value comes from the value
 * attribute, or from rendering the child elements into memory. writeCode emits statements that
 * follow the same two value paths.
 */
package DalbeNia;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Enumeration;

/** {@code <rsb:set>} */
public class RsbSetAction implements Element {
  /* Scheme resolution */
  static final SchemeResolver SCHEME_RESOLVER =
    new SchemeResolver("set", "rsb:set", "api:set", "arc:set");

  /**
   * Holds the raw value attribute text. It is expanded again on every render, so variables resolve
   * at evaluation time.
   */
  protected String value;

  /**
   * Stays null when the keyword constructor is used. Without a value, nothing is then rendered or
   * emitted from a body.
   */
  protected ElementNode node;
  private String keyword = null;
  private ValueExpression itemExpr;
  private ValueExpression namespaceExpr;
  private ValueExpression attrExpr;
  private ValueExpression copyFrom;

  /**
   * Any attribute name outside the five accepted ones raises a FormatException that names it.
   */
  public RsbSetAction(ElementNode elementNode) throws FormatException {
    node = elementNode;
    keyword = SCHEME_RESOLVER.resolveForItem(node);

    String item = null;
    String attrv = null;
    String value = null;
    String ns = null;
    String cpfrom = null;

    Enumeration keys = node.attributes.elements();
    while (keys.hasMoreElements()) {
      NodeAttribute attr = (NodeAttribute)keys.nextElement();
      String k = attr.getName();
      String v = attr.getValue();
      
      if (k.equals("item")) {
        item = v;
      } else if (k.equals("attr")) {
        attrv = v;
      } else if (k.equals("value")) {
        value = v;
      } else if (k.equals("ns")) {
        ns = v;
      } else if (k.equals("copyfrom")) {
        cpfrom = v;
      } else {
        throw new FormatException(getKeyword(), "Unknown attribute \"" + k + "\".", node);
      }
    }
    
    setParameters(item, attrv, value, ns, cpfrom);
  }

  /**
   * node is never set here, so every ValueExpression is built with a null node.
   */
  public RsbSetAction(String keyword,
                      String item,
                      String attr,
                      String value,
                      String namespaceExpr,
                      String copyFrom) throws FormatException {
    this.keyword = keyword;
    setParameters(item, attr, value, namespaceExpr, copyFrom);
  }

  /**
   * Only non-null arguments are stored. The two checks run after all of them are set.
   */
  private void setParameters(String item,
                           String attr,
                           String value,
                           String namespaceExpr,
                           String copyFrom) throws FormatException {
    if (item != null) {
      itemExpr = new ValueExpression(item, node);
    }
    if (attr != null) {
      this.attrExpr = new ValueExpression(attr, node);
    }
    if (value != null) {
      this.value = value;
    }
    if (namespaceExpr != null) {
      this.namespaceExpr = new ValueExpression(namespaceExpr, node);
    }
    if (copyFrom != null) {
      this.copyFrom = new ValueExpression(copyFrom, node);
    }
    
    // For example, <rsb:set value="x"/> fails here because it names neither a target item nor an
    // attribute.
    if (this.attrExpr == null && this.itemExpr == null) {
      throw new FormatException(getKeyword(), "The 'attr' or the 'item' parameter " +
                                "must be specified.", node);
    }

    // item together with copyfrom is allowed; attr together with copyfrom is not.
    if (this.copyFrom != null && this.attrExpr != null) {
      throw new FormatException(getKeyword(), "You cannot copy an item into " +
                                "an attribute.", node);
    }
  }

  @Override
  public void evaluate(ElementVisitor visitor) throws CoreException {
    // exit runs in finally, so it pairs with enter even when apply fails. A CoreException is
    // reported to the visitor and then rethrown.
    visitor.setLineNumber(node.lineNumber);
    visitor.enter(this);

    try {
      apply(this, visitor);
    } catch (CoreException e) {
      visitor.reportError(this, e);
      throw e;
    } finally {
      visitor.exit(this);
    }
  }

  public static void apply(RsbSetAction component, ElementVisitor visitor)
      throws CoreException {
    FieldHandle handle = null;
    // The item expression is evaluated to an item name; otherwise the visitor's current item is
    // the target.
    if (component.itemExpr != null) {
      handle = visitor.getItem(component.itemExpr.evaluate(visitor));
    } else {
      handle = visitor.getCurrentItem();
    }

    String attrName  = null;

    if (component.attrExpr != null) {
      attrName  = component.attrExpr.evaluate(visitor);
    }

    // Add attributes
    if (attrName  != null) {
      String attrValue = component.renderTemplate(visitor);
      // With no item parameter, attr "row.name" sets attribute "name" on item "row". Only the
      // first dot splits the name, so "a.b.c" sets "b.c" on item "a".
      int dotPosition = attrName .indexOf('.');

      // check whether item has been specified using the item parameter,
      // and part of the attr parameter
      if ((component.itemExpr != null) && (dotPosition != -1)) {
        throw new FormatException(component.getKeyword(),
            "You can either specify an item name using the item parameter " +
            "or as part of the attr not both. Item parameter specified " +
            "is " + component.itemExpr.evaluate(visitor) + " and attr parameter " +
            "specified is " + attrName  + ".", component.node);
      }

      if (dotPosition != -1) {
        // set value to an attribute of an item
        visitor.getItem(attrName .substring(0, dotPosition)).setAttribute(
               attrName .substring(dotPosition + 1), attrValue);
      } else {
        handle.setAttribute(attrName , attrValue);
      }

    }

    // The evaluated text is parsed into a prefix and a URI, which are added to the target item.
    if (component.namespaceExpr != null) {
      NamespaceDeclaration nsi
          = new NamespaceDeclaration(component.namespaceExpr.evaluate(visitor));
      if (nsi == null) {
        throw new FormatException(component.getKeyword(),
            "Invalid namespace: " + component.namespaceExpr.evaluate(visitor),
            component.node);
      }
      handle.addNamespace(nsi.prefix, nsi.uri);
    }

    // The source item is looked up with findItem, and an unknown name is rejected. Its attributes
    // are copied after the attr value has been set.
    if (component.copyFrom != null) {
      FieldHandle copyFrom =
          visitor.findItem(component.copyFrom.evaluate(visitor));
      if (copyFrom == null) {
         throw new FormatException(component.getKeyword(),
            "The item " + component.copyFrom.evaluate(visitor) + " does not exist.",
            component.node);
      }

      handle.copyAttributes(copyFrom, true);
    }
  }

  /**
   * Returns the expanded value attribute if one is present. Otherwise it returns the text the
   * child elements write, or "" when there is neither a value nor a node.
   */
  protected String renderTemplate(ElementVisitor visitor)
      throws CoreException {
    // Generate value from <rsb:set>
    String value = "";

    if ((this.value == null) && (node != null)) {
      OutputStream oldStream = null;

      try {
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        // point visitor's dest to memory stream
        oldStream = visitor.getTemplateStream();
        // While the children run, their output goes to the memory stream instead of the real
        // template. The finally block restores the previous stream even if a child throws.
        visitor.setTemplateStream(os);

        // render the elements inside <rsb:set>
        for (Enumeration e = node.getChildren().elements();
             e.hasMoreElements(); ) {
          ElementNode n = (ElementNode)e.nextElement();
          Element element = n.element;
          if (element != null) {
            element.evaluate(visitor);
          }
        }

        // get the string value out of memory stream
        value = ArrayUtil.getString(os.toByteArray());

      } finally {
        // reset dest for visitor
        visitor.setTemplateStream(oldStream);
      }

    } else if (this.value != null) {
      // have to evaluate this to handle variable expansion
      value = new ValueExpression(this.value, node).evaluate(visitor);
    }

    return value;
  }

  @Override
  public String getKeyword() {
    return keyword;
  }

  /**
   * An XmlWriter receives generated code; any other sink receives only the keyword.
   */
  @Override
  public void write(OutputSink sink) throws CoreException {
    if (sink instanceof XmlWriter) {
      writeCode((XmlWriter)sink, "RSBSetKeyWord");
    } else {
      sink.writeKeyword(getKeyword());
    }
  }

  protected void writeCode(XmlWriter writer, String className)  throws CoreException
  {
      if (node != null)
          writer.appendNodeInfo(node).newLine();

      if ((this.value == null) && (node != null)) {
          // we have a body with the <rsb:set> node
          String oldTS = writer.newVariableName("oldstream");
          // The body's locals take the number of oldTS, so a set nested in this body declares its own.
          String memStream = "memStream" + oldTS.substring("oldstream".length());
          String streamVal = "streamVal" + oldTS.substring("oldstream".length());
          // The old stream variable is declared before the emitted try, so the emitted finally
          // block can restore it.
          writer.append("OutputStream " + oldTS + " = null").endStatement();
          writer.append("try {")
                         .newLine()
                         .indent();

          // create a temp "memory" template stream
          writer.append("ByteArrayOutputStream " + memStream + " = new "+
                         "ByteArrayOutputStream()").endStatement();
          writer.append(oldTS + " = ");
          writer.appendContextName()
                         .append(".getTemplateStream()").endStatement();
          writer.appendContextName()
                         .append(".setTemplateStream(" + memStream + ")").endStatement();

          // render the elements inside <rsb:set> to the temp. stream
          for (Enumeration e = node.getChildren().elements();
              e.hasMoreElements(); ) {
              ElementNode n = (ElementNode)e.nextElement();
              Element element = n.element;
              if (element != null) {
                  element.write(writer);
              }
          }


          // The captured body variable is passed where the value argument goes, so the generated
          // call uses the body text as the value.
          VariableRef streamValueName = new VariableRef();
          streamValueName.name = streamVal;
          writer.append("String " + streamVal + " = Utilities.getString(" + memStream + ".toByteArray())").endStatement();
          writer.append("RSBSetcKeyWord").append(".Exec(");
              writer.appendExecArguments(
                  "RSBSetcKeyWord", getKeyword(),
                  itemExpr, attrExpr, streamValueName,
                  namespaceExpr, copyFrom)
                 .append(", ");

              writer.appendContextName().append(")").endStatement().unindent();

          /*----------------------------------------------------------------*
           * Finally: Close template stream and reset it.
           *----------------------------------------------------------------*/
          writer.append("} finally {").newLine()
                  .indent();

          // The generated finally block puts the caller's template stream back.
          writer.appendContextName().append(".setTemplateStream(" + oldTS + ")").endStatement().unindent();

          writer.append("}").newLine();
      } else {
          // With no value attribute and no node, no statement is emitted at all.
          if (this.value != null) {
              // we have a value="" attribute
              writer.append(className)
                             .append(".Exec(");
                  writer.appendExecValueArguments(
                      className, getKeyword(),
                      itemExpr, attrExpr, value,
                      namespaceExpr, copyFrom)
                     .append(", ");

              // Close paranthesis.
              writer.appendContextName()
                      .append(")")
                      .endStatement();
          }
      }
  } // end writeCode();
}
