package DalbeNia;

/**
 * Runs a reader loader (a RowBatchSink) on its own thread, which fills the state store's shared
 * "rowbuffer" and commits an item each time the buffer holds a page, and hands the pages on one
 * at a time (closing it closes that buffer, which stops the reader): next() waits for the next page, which stays in the buffer until the caller clears
 * it. A wait ends after the timeout (seconds). The batch size (pages a next() hands on) and mode
 * (2: a page is a full buffer or the rest of the stream) are the engine's iterator settings; the
 * command sets 1 and 2, the ones this iterator serves.
 */
public class RowIterator implements ResponseListener {
	protected MetadataLoader loader;
	protected ConnectionProperties context;
	protected int batchSize = 1;
	protected int timeout = 60;
	protected int mode = 2;
	protected RowBuffer buffer;
	protected Thread reader;
	protected int pages;
	protected boolean finished;
	protected Exception failure;

	public RowIterator(MetadataLoader loader) {
		this.loader = loader;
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
	 * The reader's item for a page that is ready in the row buffer.
	 */
	@Override
	public synchronized void processResponse(ItemInfo page) {
		pages++;
		notifyAll();
	}

	/**
	 * Whether a page is left: waits until one is ready or the reader ends.
	 */
	public synchronized boolean hasNext() throws CoreException {
		waitForPage();
		return pages > 0 || failure != null || !finished;
	}

	/**
	 * Waits for the next page and leaves it in the row buffer.
	 */
	public synchronized void next() throws IteratorException {
		try {
			waitForPage();
		} catch (CoreException e) {
			throw new IteratorException("GoogleBigQuery", PlatformUtil.getMessage(e), e);
		}
		if (pages > 0) {
			pages--;
		} else if (failure != null) {
			throw new IteratorException("GoogleBigQuery", PlatformUtil.getMessage(failure), failure);
		} else if (!finished) {
			throw new IteratorException("GoogleBigQuery", "No rows were read within " + timeout + " seconds.", null);
		}
	}

	/**
	 * Whether the reader is still running or a page is left.
	 */
	public synchronized boolean isActive() {
		return !finished || pages > 0;
	}

	/**
	 * Stops the reader: its row buffer takes no more rows.
	 */
	public synchronized void close() {
		if (reader != null && !finished) {
			buffer.close();
			reader.interrupt();
		}
	}

	/**
	 * Starts the reader on first use, then waits until a page is ready, the reader ends or the
	 * timeout passes.
	 */
	protected synchronized void waitForPage() throws CoreException {
		if (reader == null) {
			buffer = (RowBuffer) ((StateStore) context.getAttribute("statestore")).get("rowbuffer");
			reader = new Thread(() -> {
				try {
					loader.execute(context);
				} catch (Exception e) {
					failure = e;
				} finally {
					synchronized (this) {
						finished = true;
						notifyAll();
					}
				}
			}, "RowIterator");
			reader.setDaemon(true);
			reader.start();
		}
		long end = System.currentTimeMillis() + timeout * 1000L;
		while (pages == 0 && !finished && System.currentTimeMillis() < end) {
			PlatformUtil.waitOn(this, (int) Math.max(1, end - System.currentTimeMillis()), true);
		}
	}
}
