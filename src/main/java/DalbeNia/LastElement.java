/*
 * Represents a last element built from a parsed node, and checks when it is built that its parent
 * holds a call or enum element and that it has no attributes. Visiting announces the start, hands
 * the element itself to the visitor, then visits each child depth-first, and always finishes with
 * endElement. A failure while visiting children is reported to the visitor before it is rethrown.
 * Writing to an XmlWriter emits an opening tag followed by the children, while any other sink
 * receives only the resolved tag name.
 */
package DalbeNia;

import java.util.Enumeration;

/**
 * The <code>last</code> element, allowed only within a <code>call</code> or <code>enum</code> element.
 */
public class LastElement implements Element
{
	final static SchemeResolver tagAliases = new SchemeResolver("last","rsb:last","api:last","arc:last");
	private String tagName = null;
	private ElementNode node;
	
	/**
	 * Creates the element for the given node, checking its parent and that it has no attributes.
	 * @param node The node this element is built from.
	 */
	public LastElement(ElementNode node) throws FormatException
	{
		this.node = node;
		// The tag name is resolved before the checks below, so their error messages use the alias
		// actually written in the source.
		tagName = tagAliases.resolveForItem(node);
		ContextUtil.checkParent(this.node.parent());
		if (!(this.node.parent().element instanceof CallElement) && !(this.node.parent().element instanceof EnumElement))
			throw new FormatException(tagName(),tagName() + " can only be within " + SchemeResolver.qualify(tagName(),"call") + " or " + SchemeResolver.qualify(tagName(),"enum") +
					".",this.node);
		// A null attribute collection is accepted the same way as an empty one.
		if (node.attributes != null  && node.attributes.size() != 0)
			throw new FormatException(tagName(),tagName() + " should not have any attributes.",this.node);
	}
	@Override
	public void visit(ElementVisitor visitor) throws CoreException
	{
		visitor.startElement(node.location);
		visitor.visit(this);
		try
		{
			Enumeration children = node.children().elements();
			while (children.hasMoreElements())
			{
				Element child = ((ElementNode)children.nextElement()).element;
				// Child nodes that carry no built element are skipped instead of failing.
				if (child != null) child.visit(visitor);
			}
		}
		catch (CoreException e)
		{
			// The visitor is told of the error first, and the rethrow still passes through finally
			// so that endElement runs.
			visitor.error(this,e);
			throw e;
		}
		finally
		{
			visitor.endElement(this);
		}
	}
	@Override
	public String tagName()
	{
		return tagName;
	}
  
  @Override
  public void write(OutputSink out) throws CoreException
  {
  	if (out instanceof XmlWriter)
  		writeChildren((XmlWriter)out);
  	else
  		out.write(tagName());
  }
  private void writeChildren(XmlWriter writer) throws CoreException
  {
    writer.startElement(tagName()).closeStart();
		Enumeration children = node.children().elements();
		while (children.hasMoreElements())
		{
			Element child = ((ElementNode)children.nextElement()).element;
			if (child != null) child.write(writer);
		}
  }
}
