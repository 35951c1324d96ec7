/*
 * Groups a mutable set of public settings fields with a static copy routine and a process-wide
 * 64-bit flag word. The static initializer seeds the flags at class load, setFlag changes one bit
 * under a shared lock, and isFlagClear reads a bit back. copy builds a new instance field by
 * field, so later changes to the copy's collections do not alter the source's collections, though
 * the elements in them are shared.
 */
package DalbeNia;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public class ContextSettings
{
	public String name;

	public boolean enabled = false;

	public Owner owner;

	public String description;

	public String host;

	public String user;

	public String password;

	public byte[] payload;

	public boolean compressed;

	public boolean encrypted;

	public String charset;

	public String encoding;

	public boolean readOnly;

	public String schema;

	public boolean secure;

	public boolean trusted;

	public boolean active = true;

	public String catalog;

	public String database;

	public String table;

	public String column;

	public String index;

	public String alias;

	public String label;

	public String comment;

	public String source;

	public String target;

	public String tag;

	public String prefix;

	public String suffix;

	public String query;

	public boolean cached;

	public int retryCount = -1;

	public Stack history = new Stack();

	public Hashtable properties = new Hashtable();

	public Vector entries = new Vector();

	private static final Object lockFlags = new Object();

	/**
	 * Bit i of this word is flag i; indexes of 64 or more are never stored.
	 */
	private static long flags = 0;

	public static final int TYPE_NULL = 0;

	public static final int TYPE_DEBUG = 1;

	public static final int TYPE_BATCH = 2;

	public static final int TYPE_STREAM = 3;

	public static final int TYPE_LOCAL = 4;

	public static final int CODE_PROTOCOL = 10;

	public static final int CODE_AUTH_FAILED = 40;

	public static final int CODE_RESERVED = 41;

	public static final int CODE_TIMEOUT = 55;

	static
	{
		synchronized (lockFlags)
		{
			try
			{
				// Any failure here, including one from the management API, is swallowed by the
				// catch, which keeps whichever bits were already set.
				String arguments = java.lang.management.ManagementFactory.getRuntimeMXBean().getInputArguments().toString();

				// A debugger agent on the command line sets the debug bit.
				if (StringUtil.contains(arguments, "-agentlib:jdwp", true))
					setFlag(TYPE_DEBUG, false);

				// Without a debugger agent the word ends as bits 2, 3 and 10: 4 + 8 + 1024 = 1036.
				setFlag(CODE_PROTOCOL, false);

				setFlag(TYPE_BATCH, false);

				setFlag(TYPE_STREAM, false);
			}
			catch(Throwable e)
			{}
		}
	}

	/**
	 * A null item throws NullPointerException on the first field read. Strings, owner and the
	 * other references are shared with the source.
	 */
	public static ContextSettings copy(ContextSettings item)
	{
		ContextSettings copy = new ContextSettings();

		copy.name = item.name;

		copy.enabled = item.enabled;

		copy.owner = item.owner;

		copy.description = item.description;

		copy.host = item.host;

		copy.user = item.user;

		copy.password = item.password;

		copy.payload = ArrayUtil.cloneBytes(item.payload);

		copy.compressed = item.compressed;

		copy.encrypted = item.encrypted;

		copy.charset = item.charset;

		copy.encoding = item.encoding;

		copy.readOnly = item.readOnly;

		copy.schema = item.schema;

		copy.secure = item.secure;

		copy.trusted = item.trusted;

		copy.active = item.active;

		copy.catalog = item.catalog;

		copy.database = item.database;

		copy.table = item.table;

		copy.column = item.column;

		copy.index = item.index;

		copy.alias = item.alias;

		copy.label = item.label;

		copy.comment = item.comment;

		copy.source = item.source;

		copy.target = item.target;

		copy.tag = item.tag;

		copy.prefix = item.prefix;

		copy.suffix = item.suffix;

		copy.query = item.query;

		copy.cached = item.cached;

		copy.retryCount = item.retryCount;

		// Pushing from index 0 upward keeps the same bottom-to-top order in the new stack.
		for (int i = 0; i < item.history.size(); i++)
			copy.history.push(item.history.get(i));

		// Copies key by key into the copy's own table; the keys and values are the same objects.
		Enumeration e = item.properties.keys();
		while (e.hasMoreElements())
		{
			Object key = e.nextElement();
			copy.properties.put(key, item.properties.get(key));
		}

		copy.entries.addAll(item.entries);

		return copy;
	}

	// Passing true clears the bit at the given index, false sets it.
	public static void setFlag(int index, boolean isDisabled)
	{
		// Out-of-range indexes are ignored.
		if (index >= Long.SIZE)
			return;

		synchronized (lockFlags)
		{
			if (isDisabled)
				flags &= ~(1L << index);
			else
				flags |= (1L << index);
		}
	}

	// Returns true when the bit at the given index is clear.
	public static boolean isFlagClear(int index)
	{
		if (index >= Long.SIZE)
			return false;

		// Reads the word without the lock. An index of 64 or more returns false, so such bits read
		// as set.
		if (((flags >> index) & 1) == 0)
			return true;

		return false;
	}
}
