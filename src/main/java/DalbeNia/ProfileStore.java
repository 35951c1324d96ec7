/*
 * Keeps profile values in a local table and reaches the store through the "rsbProfile" operation,
 * with an action attribute of get, update or delete. Reads call the operation with this object
 * passed along, then answer from the table. readResponse rebuilds that table from every
 * "profile:"-prefixed attribute of a response. listProfiles also applies this store's filter,
 * which forName sets on a fresh store that shares the same context.
 */
package DalbeNia;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Profile values that are read and written through the "rsbProfile" handler.
 */
class ProfileStore
  extends NamedItem
  implements ProfileProvider
{
  public static String DEFAULT_PROFILE = "_profile";
  public String                        filter = "*";

  private static final String          PROFILE_HANDLER = "rsbProfile";
  
  private ElementVisitor               context = null;
  private MetadataLoader               handler = null;
  private Hashtable                    profiles = new Hashtable();

  public ProfileStore (ElementVisitor ctx)
  {
    context = ctx;
    name = DEFAULT_PROFILE;
  }

  /**
   * The new store starts with an empty table and uses names as its filter pattern; doesUse is not
   * read.
   */
  @Override
  public FieldHandle forName (String names, boolean doesUse)
  {
    ProfileStore pr = new ProfileStore(context);
    pr.filter = names;
    return pr;
  }

  /**
   * Refreshes the table first. The result is null if name is not in the table afterwards.
   */
  @Override
  public String  getProfile (String name, boolean remote)
    throws CoreException
  {
    FieldHandle arg = context.newItem ();
    arg.setAttribute ("action", "get");

    FieldHandle out = context.newItem ();
    FieldHandle err = context.newItem ();
    context.callOperation (PROFILE_HANDLER, arg, this, out, err);

    return (String)profiles.get (name);
  }

  @Override
  public void setAttribute (String name, String value)
    throws CoreException
  {
    FieldHandle arg = context.newItem ();
    // A null value sends "delete" with an empty value. Any other value, including "", sends
    // "update".
    if (value == null) {
      // remove profile
      arg.setAttribute ("action", "delete");
      arg.setAttribute ("profile:" + name, "");
    } else {
      arg.setAttribute ("action", "update");
      arg.setAttribute ("profile:" + name, value);
    }
    FieldHandle out = context.newItem ();
    FieldHandle err = context.newItem ();
    context.callOperation (PROFILE_HANDLER, arg, this, out, err);
  }

  @Override
  public Vector  listProfiles (String pattern, boolean remote)
  {
    Vector ret = new Vector ();
    // A null pattern lists every key that passes the filter.
    if (pattern == null) {
      pattern = "*";
    }
    // Each key must match both the pattern and the store's filter.
    // If the refresh fails, the table left by the last response is listed.
    try {
      FieldHandle arg = context.newItem ();
      arg.setAttribute ("action", "get");
  
      FieldHandle out = context.newItem ();
      FieldHandle err = context.newItem ();
      context.callOperation (PROFILE_HANDLER, arg, this, out, err);
    } catch (Exception e)
    {
    }
    Enumeration keys = profiles.keys ();
    while (keys.hasMoreElements()) {
      String key = (String)keys.nextElement();
      if (PatternUtil.matches (key, pattern) &&
          PatternUtil.matches (key, filter)) {
        ret.add (key);
      }
    }
    return ret;
  }

  @Override
  public void readResponse (ElementVisitor ctx, FieldHandle response)
    throws CoreException
  {
    Vector keys = response.getAttributeNames ("profile:*");
    // The table is cleared first, so profiles missing from this response disappear. For example,
    // key "profile:theme" is stored as "theme".
    profiles.clear ();
    for (int i = 0; i < keys.size (); i++) {
      String key = (String)keys.elementAt (i);
      String value = response.getAttribute (key);
      String name = key.substring ("profile:".length ());
      profiles.put (name, value);
    }
  }
}
