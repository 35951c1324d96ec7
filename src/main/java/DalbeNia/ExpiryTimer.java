package DalbeNia;

/**
 * Checks the time elapsed since creation against a timeout in seconds; -1 means no timeout.
 */
class ExpiryTimer {
	
	private long startTime;
	private int timeoutSeconds;


	/**
	 * The clock starts at construction; both checks measure from this moment.
	 */
	public ExpiryTimer(int timeoutSeconds) {
		this.startTime = System.currentTimeMillis();
		this.timeoutSeconds = timeoutSeconds;
	}

	
	/**
	 * Returns <code>true</code> if the timeout is exceeded.  Returns <code>false</code> if no timeout value set.
	 */
	public boolean isExpired() {
		// -1 never expires. Expiry needs strictly more than the limit, so 30 is exceeded only
		// after more than 30000 ms.
		if (this.timeoutSeconds == -1) {
			return false;
		}
		long currentTime = System.currentTimeMillis();
		return currentTime - this.startTime > this.timeoutSeconds * 1000L;
	}
	
	
	/**
	 * Returns <code>true</code> if the given timeout in seconds is exceeded.  Returns <code>false</code> if no timeout value set.
	 */
	public boolean isExpiredAfter(int timeoutSeconds) {
		// Uses the given limit against the construction time, not the stored timeout.
		if (timeoutSeconds == -1) {
			return false;
		}
		long currentTime = System.currentTimeMillis();
		return currentTime - this.startTime > timeoutSeconds * 1000L;
	}
}
