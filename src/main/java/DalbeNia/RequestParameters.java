/*
 * Holds one request parameter's name, value, type, format, prefix and suffix in TextBuffer fields,
 * along with required and hidden flags. Getters read through TextBuffer getValue and setters write
 * through setValue, so the buffers themselves are never replaced after construction.
 */
package DalbeNia;

/**
 * The RequestParameters class is a wrapper class around a single
 * request parameter, and employs a few members that describe various
 * characteristics of the parameter.
 *
 */
public class RequestParameters implements Cloneable
{
	private TextBuffer name;
	private TextBuffer value;
	private TextBuffer type;
	private TextBuffer format;
	private TextBuffer prefix;
	private TextBuffer suffix;
	private boolean required;
	private boolean hidden;

	/**
	 * Each field gets its own fresh TextBuffer, so no getter or setter meets a null buffer; both
	 * flags start false.
	 */
	public RequestParameters()
	{
		name = new TextBuffer();
		value = new TextBuffer();
		type = new TextBuffer();
		format = new TextBuffer();
		prefix = new TextBuffer();
		suffix = new TextBuffer();
		required = false;
		hidden = false;
	}

	public String getName()
	{
		return name.getValue();
	}

	public String getValue()
	{
		return value.getValue();
	}

	public String getType()
	{
		return type.getValue();
	}

	public String getFormat()
	{
		return format.getValue();
	}

	public String getPrefix()
	{
		return prefix.getValue();
	}

	public String getSuffix()
	{
		return suffix.getValue();
	}

	public boolean isRequired()
	{
		return required;
	}

	public boolean isHidden()
	{
		return hidden;
	}

	public void setName(String v)
	{
		name.setValue(v);
	}

	public void setValue(String v)
	{
		value.setValue(v);
	}

	public void setType(String v)
	{
		type.setValue(v);
	}

	public void setFormat(String v)
	{
		format.setValue(v);
	}

	public void setPrefix(String v)
	{
		prefix.setValue(v);
	}

	public void setSuffix(String v)
	{
		suffix.setValue(v);
	}

	public void setRequired(boolean v)
	{
		required = v;
	}

	public void setHidden(boolean v)
	{
		hidden = v;
	}

	/**
	 * Object.clone copies fields shallowly, so a clone shares the original's TextBuffer instances
	 * and a setter on either one acts on the same buffers.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return (super.clone());
	}
}
