package DalbeNia;

/**
 * Runs a reader loader on its own thread, which fills the state store's shared "rowbuffer", and
 * hands its rows on a page at a time: next() waits until the buffer holds a page, and holds it
 * until the caller clears it. In mode 2 a page is a full buffer or the rest of the stream; in any
 * other mode next() returns once batchSize rows are buffered. Each wait ends after the timeout.
 */
public class RowIterator {
	protected MetadataLoader loader;
	protected ConnectionProperties context;
	protected int batchSize = 1;
	protected int timeout = 60;
	protected int mode = 2;
	protected RowBuffer buffer;
	protected Thread reader;
	protected volatile boolean finished;
	protected volatile Exception failure;

	public RowIterator(MetadataLoader loader, ConnectionProperties context) {
		this.loader = loader;
		this.context = context;
	}

	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Whether a page is left: waits until a row is buffered or the reader ends.
	 */
	public boolean hasNext() throws CoreException {
		waitFor(1);
		return failure != null || !finished || buffer.getRows().size() > 0;
	}

	/**
	 * Waits for the next page, leaves it in the row buffer and holds it there until it is cleared.
	 */
	public void next() throws IteratorException {
		int rows;
		try {
			rows = waitFor(mode == 2 ? 0 : batchSize);
		} catch (CoreException e) {
			throw new IteratorException("GoogleBigQuery", PlatformUtil.getMessage(e), e);
		}
		if (failure != null) {
			throw new IteratorException("GoogleBigQuery", PlatformUtil.getMessage(failure), failure);
		}
		if (rows == 0 && !finished) {
			throw new IteratorException("GoogleBigQuery", "No rows were read within " + timeout + " seconds.", null);
		}
		buffer.hold();
	}

	/**
	 * Whether the reader is still running or rows are left in the buffer.
	 */
	public boolean isActive() {
		return !finished || (buffer != null && buffer.getRows().size() > 0);
	}

	public void close() {
		if (reader != null && !finished) {
			reader.interrupt();
		}
	}

	/**
	 * Starts the reader on first use and waits until the buffer holds rows rows (0: a full page),
	 * the reader ends or the timeout passes; returns the rows buffered.
	 */
	protected int waitFor(int rows) throws CoreException {
		if (reader == null) {
			buffer = (RowBuffer) ((StateStore) context.getAttribute("statestore")).get("rowbuffer");
			reader = new Thread(() -> {
				try {
					loader.execute(context);
				} catch (Exception e) {
					failure = e;
				} finally {
					finished = true;
					synchronized (buffer) {
						buffer.notifyAll();
					}
				}
			}, "RowIterator");
			reader.setDaemon(true);
			reader.start();
		}
		if (rows == 0) {
			rows = buffer.pageSize;
		}
		long end = System.currentTimeMillis() + timeout * 1000L;
		synchronized (buffer) {
			while (!finished && buffer.getRows().size() < rows && System.currentTimeMillis() < end) {
				PlatformUtil.waitOn(buffer, (int) Math.min(end - System.currentTimeMillis() + 1, 1000), true);
			}
			return buffer.getRows().size();
		}
	}
}
