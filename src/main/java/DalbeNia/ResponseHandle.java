package DalbeNia;

import java.util.Hashtable;
import java.util.LinkedList;

/**
 * One loader run off the caller's thread, in a context of its own over the given request values.
 * The first poll starts the run and returns at once. The items the loader commits queue here, at
 * most bufferSize at a time, and are taken with poll and nextItem. A failed run is started again
 * until maxAttempts runs have failed; then poll raises the failure as a ResponseException, as it
 * does once the run outlasts the timeout (seconds; 0 or less waits without limit).
 */
public class ResponseHandle implements ResponseListener, Runnable {
	private MetadataLoader loader;
	private ConnectionProperties context;
	private LinkedList<ItemInfo> items = new LinkedList<ItemInfo>();
	private int bufferSize = 1000;
	private volatile int maxAttempts = 1;
	private int timeout;
	private ExpiryTimer timer;
	private Thread worker;
	private boolean done;
	private volatile boolean closed;
	private Throwable failure;

	ResponseHandle(MetadataLoader loader, ItemInfo params, Hashtable<String, Object> attributes) {
		this.loader = loader;
		this.context = new ConnectionProperties(params, attributes, this);
	}

	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	public void setMaxAttempts(int maxAttempts) {
		this.maxAttempts = maxAttempts;
	}

	public void setTimeout(int seconds) {
		this.timeout = seconds;
	}

	/**
	 * Waits at most millis for an item; true when one is ready for nextItem.
	 */
	public synchronized boolean poll(int millis) throws ResponseException {
		if (worker == null) {
			timer = new ExpiryTimer(timeout > 0 ? timeout : -1);
			worker = new Thread(this, "ResponseHandle " + loader.getClass().getSimpleName());
			worker.setDaemon(true);
			worker.start();
			return false;
		}
		long end = System.currentTimeMillis() + millis;
		while (items.isEmpty() && !done) {
			if (timer.isExpired()) {
				close();
				throw new ResponseException(new CoreException("", "The request did not complete within " + timeout + " seconds."));
			}
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				return false;
			}
			try {
				wait(Math.min(left, 50));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		if (!items.isEmpty()) {
			return true;
		}
		if (failure != null) {
			throw new ResponseException(failure);
		}
		return false;
	}

	/**
	 * The oldest queued item, or null when none is queued.
	 */
	public synchronized ItemInfo nextItem() {
		ItemInfo item = items.poll();
		notifyAll();
		return item;
	}

	/**
	 * True once the run has succeeded and every item has been taken.
	 */
	public synchronized boolean isComplete() {
		return done && failure == null && items.isEmpty();
	}

	/**
	 * Stops a run still going; its further items are dropped.
	 */
	public synchronized void close() {
		closed = true;
		if (worker != null && !done) {
			worker.interrupt();
		}
		notifyAll();
	}

	@Override
	public synchronized void processResponse(ItemInfo item) throws CoreException {
		while (items.size() >= bufferSize && !closed) {
			try {
				wait();
			} catch (InterruptedException e) {
				break;
			}
		}
		if (closed) {
			throw new CoreException("", "The request was closed.");
		}
		items.add(item);
		notifyAll();
	}

	@Override
	public void run() {
		Throwable error = null;
		for (int attempt = 1; ; attempt++) {
			try {
				loader.execute(context);
				error = null;
				break;
			} catch (Throwable e) {
				error = e;
				if (attempt >= maxAttempts || closed) {
					break;
				}
			}
		}
		synchronized (this) {
			failure = error;
			done = true;
			notifyAll();
		}
	}
}
