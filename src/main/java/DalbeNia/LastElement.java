package DalbeNia;

import java.util.Enumeration;

/**
 * The <code>last</code> element, allowed only within a <code>call</code> or <code>enum</code> element.
 */
public class LastElement implements Element
{
	final static SchemeResolver tagAliases = new SchemeResolver("last","rsb:last","api:last","arc:last");
	private String tagName = null;
	private ElementNode element;
	
	/**
	 * Creates the element for the given node, checking its parent and that it has no attributes.
	 * @param element The node this element is built from.
	 */
	public LastElement(ElementNode element) throws FormatException
	{
		this.element = element;
		// Resolved first so every FormatException below names the tag alias actually used.
		tagName = tagAliases.resolveForItem(element);
		ContextUtil.checkParent(this.element.parent());
		// Only a call or enum parent is accepted; the message qualifies both names with this tag's
		// own prefix.
		if (!(this.element.parent().element instanceof CallElement) && !(this.element.parent().element instanceof EnumElement))
			throw new FormatException(tagName(),tagName() + " can only be within " + SchemeResolver.qualify(tagName(),"call") + " or " + SchemeResolver.qualify(tagName(),"enum") +
					".",this.element);
		// A null attribute list and an empty one are both accepted.
		if (element.attributes != null  && element.attributes.size() != 0)
			throw new FormatException(tagName(),tagName() + " should not have any attributes.",this.element);
	}
	@Override
	public void visit(ElementVisitor visitor) throws CoreException
	{
		visitor.startElement(element.location);
		visitor.visit(this);
		// Failures are passed to visitor.error and rethrown; endElement still runs, so start and
		// end calls stay paired.
		try
		{
			Enumeration enum2 = element.children().elements();
			while (enum2.hasMoreElements())
			{
				Element child = ((ElementNode)enum2.nextElement()).element;
				// Child nodes with no element are skipped.
				if (child != null) child.visit(visitor);
			}
		}
		catch (CoreException e)
		{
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
  	// Only an XmlWriter gets the element and its children; any other sink receives just the tag
  	// name.
  	if (out instanceof XmlWriter)
  		writeChildren((XmlWriter)out);
  	else
  		out.write(tagName());
  }
  private void writeChildren(XmlWriter writer) throws CoreException
  {
    writer.startElement(tagName()).closeStart();
		Enumeration enum2 = element.children().elements();
		while (enum2.hasMoreElements())
		{
			Element child = ((ElementNode)enum2.nextElement()).element;
			if (child != null) child.write(writer);
		}
  }
}
