package DalbeNia;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The context the engine hands to a loader. It holds the request values (an ItemInfo), the
 * attributes the request shares with every loader it runs (a child context made for a nested
 * loader uses the same attribute store), and the items the loader commits: they go to the
 * listener of a runLoader call, or are kept until the caller takes them.
 * The root context is also the request's PageProvider, registered as "PAGEPROVIDER", and the
 * RowOutputContext whose RowQueue takes the rows a command pages through.
 */
public class ConnectionProperties implements PageProvider, RowOutputContext {
	private ItemInfo request;
	private Hashtable<String, Object> attributes;
	private ResponseListener listener;
	private ItemInfo current;
	private Vector<ItemInfo> items = new Vector<ItemInfo>();
	private String pageToken;
	private ItemInfo defaults = ConnectionFactory.createConnectionWrapper();

	public ConnectionProperties() {
		this(ConnectionFactory.createConnectionWrapper());
	}

	public ConnectionProperties(ItemInfo request) {
		this(request, new Hashtable<String, Object>(), null);
		setAttribute("PAGEPROVIDER", this);
	}

	protected ConnectionProperties(ItemInfo request, Hashtable<String, Object> attributes, ResponseListener listener) {
		this.request = request;
		this.attributes = attributes;
		this.listener = listener;
	}

	// Request values. Names ignore case; an absent value is null.

	public String getValue(String name) {
		return request.get(name);
	}

	public String getProperty(String name) {
		return getValue(name);
	}

	public String get(String name) {
		return getValue(name);
	}

	public int getCount(String name) {
		return request.count(name);
	}

	public String getIndexedValue(String name, int index) {
		return request.getIndexed(name, index);
	}

	/**
	 * The request values themselves; the HTTP layer reads its settings (Timeout) from them.
	 */
	public ItemInfo getItemInfo() {
		return request;
	}

	public ItemInfo getContext() {
		return getItemInfo();
	}

	public ItemInfo getHttpContext() {
		return getItemInfo();
	}

	public ItemInfo getHttpSettings() {
		return getItemInfo();
	}

	// Attributes shared by the request and its nested loaders. Null removes one.

	public Object getAttribute(String name) {
		return attributes.get(name.toLowerCase());
	}

	public Object getObject(String name) {
		return getAttribute(name);
	}

	public void setAttribute(String name, Object value) {
		if (value == null) {
			attributes.remove(name.toLowerCase());
		} else {
			attributes.put(name.toLowerCase(), value);
		}
	}

	// Output items: values are set on the current item, and commitItem hands it on and starts a
	// new one.

	public ItemInfo currentItem() {
		if (current == null) {
			current = newItem();
		}
		return current;
	}

	public ItemInfo getCurrentItem() {
		return currentItem();
	}

	/**
	 * A new item that is not the current one; it is committed by copying it into the current item.
	 */
	public ItemInfo newItem() {
		return ConnectionFactory.createConnectionWrapper();
	}

	public void setValue(String name, String value) {
		currentItem().set(name, value);
	}

	public void commitItem() throws CoreException {
		ItemInfo item = currentItem();
		current = null;
		if (listener != null) {
			listener.processResponse(item);
		} else {
			items.add(item);
		}
	}

	/**
	 * The items committed and not handed to a listener, in order.
	 */
	public ItemInfo[] getItems() {
		return items.toArray(new ItemInfo[0]);
	}

	// Nested loaders run in a child context over the given request values.

	/**
	 * Runs the loader and returns the items it committed.
	 */
	public ItemInfo[] execute(MetadataLoader loader, ItemInfo params) throws CoreException {
		ConnectionProperties child = new ConnectionProperties(params, attributes, null);
		loader.execute(child);
		return child.getItems();
	}

	public ItemInfo[] fetchItems(MetadataLoader loader, ItemInfo params) throws CoreException {
		return execute(loader, params);
	}

	/**
	 * Runs the loader, handing each item to the listener as it is committed. While the listener
	 * has it, the item is this context's current item, which emitRow commits.
	 */
	public void runLoader(MetadataLoader loader, ItemInfo params, final ResponseListener listener) throws CoreException {
		loader.execute(new ConnectionProperties(params, attributes, new ResponseListener() {
			@Override
			public void processResponse(ItemInfo response) throws CoreException {
				current = response;
				try {
					listener.processResponse(response);
				} finally {
					current = null;
				}
			}
		}));
	}

	/**
	 * Runs the loader with its items going to this context's output.
	 */
	public void invokeLoader(MetadataLoader loader, ItemInfo params) throws CoreException {
		runLoader(loader, params, new ResponseListener() {
			@Override
			public void processResponse(ItemInfo response) throws CoreException {
				emitRow();
			}
		});
	}

	/**
	 * An iterator that runs the loader on its own thread and pages through the rows it reads; the
	 * items the loader commits tell the iterator of each page.
	 */
	public RowIterator openIterator(MetadataLoader loader, ItemInfo params) {
		RowIterator iterator = new RowIterator(loader);
		iterator.context = new ConnectionProperties(params, attributes, iterator);
		return iterator;
	}

	/**
	 * Commits the current item to this context's output.
	 */
	public void emitRow() throws CoreException {
		commitItem();
	}

	/**
	 * A new request holding a copy of this context's values.
	 */
	public ItemInfo createRequest() throws CoreException {
		return ConnectionFactory.wrapConnection(request);
	}

	/**
	 * The engine's default values for the requests made from this context.
	 */
	public ItemInfo getDefaults() {
		return defaults;
	}

	@Override
	public RowQueue getRowQueue() {
		// One queue, kept with the attributes, for the request and the loaders nested in it.
		synchronized (attributes) {
			RowQueue queue = (RowQueue) getAttribute("rowqueue");
			if (queue == null) {
				setAttribute("rowqueue", queue = new RowQueue());
			}
			return queue;
		}
	}

	// The request's page token.

	@Override
	public void setPageToken(String token) {
		this.pageToken = token;
	}

	public String getPageToken() {
		return pageToken;
	}

	// The insert requests' names: createItem, commit, and execute for the insert command, which
	// runs off the caller's thread.

	public ItemInfo createItem() {
		return newItem();
	}

	public void commit() throws CoreException {
		commitItem();
	}

	/**
	 * Starts the insert command in a child context; its items are taken from the handle.
	 */
	public ResponseHandle execute(BigQueryInsertCommand loader, ItemInfo params) {
		return new ResponseHandle(loader, params, attributes);
	}

	// The Storage read session's names.

	public String getValueAt(String name, int index) {
		return getIndexedValue(name, index);
	}

	public ItemInfo getSettings() {
		return getItemInfo();
	}

	// The column rows a metadata loader builds: values are set on the current row, pushRow
	// commits it. The inputs are the request's values.

	public String getInput(String name) {
		return getValue(name);
	}

	public void setColumnValue(String name, String value) {
		setValue(name, value);
	}

	public ItemInfo getCurrentRow() {
		return currentItem();
	}

	public void pushRow() throws CoreException {
		commitItem();
	}

	// The statement executor's names: count, getIndexed, run for execute, and the output it adds
	// items to.

	public int count(String name) {
		return getCount(name);
	}

	public String getIndexed(String name, int index) {
		return getIndexedValue(name, index);
	}

	public ItemInfo[] run(MetadataLoader loader, ItemInfo params) throws CoreException {
		return execute(loader, params);
	}

	/**
	 * Where the items this context puts out go: the context itself, whose add commits an item.
	 */
	public ConnectionProperties getRowSink() {
		return this;
	}

	public void add(ItemInfo item) throws CoreException {
		currentItem().copyFrom(item);
		commitItem();
	}

	/**
	 * Hands the items put out so far on to the host; they are kept until it takes them, so
	 * nothing is left to hand on.
	 */
	public void flush() {
	}
}
