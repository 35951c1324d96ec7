/*
 * Abstract context that keeps named attributes in a Hashtable created on first use. Input, output,
 * schema, session and writer access are left to subclasses.
 */
package DalbeNia;

import java.util.Hashtable;

public abstract class ContextBase  {
  
  protected boolean initialized;
  protected Hashtable<String, Object> attributes;
  protected Hashtable<String, Object> parameters;
  
  public ContextBase()   { }
  /**
   * Returns null for every name until the first setAttribute call creates the table.
   */
  public Object getAttribute(String name)  {
    return attributes == null ? null : attributes.get(name);
  }
  public void setAttribute(String name, Object value)  {
    if (attributes == null) {
      attributes = new Hashtable<String, Object>();
    }
    // A null value removes the key; Hashtable holds no nulls, so it never reaches put.
    if (value == null) {
      attributes.remove(name);
    }
    else {
      attributes.put(name, value);
    }
  }
  /**
   * Empties the table but keeps it.
   */
  public void clearAttributes()   {
    if (attributes != null) {
      attributes.clear();
    }
  }
  public abstract boolean isDone();
  public abstract DataChannel getInputSource();
  public abstract Argument openStream(ArgumentSpec property) throws Exception;
  public abstract SchemaInfo getSchemaInfo();
  public abstract QueryContext getSession();
  public abstract DataChannel getOutputSink();
  public abstract RecordWriter createWriter(WriterOptions options) throws Exception;
  public abstract Hashtable<String, Object> getAllAttributes();
  
}
