package DalbeNia;

/**
 * The events an ArchiveEngine raises. A listener may set flags[0] to stop or skip what the event
 * announces.
 */
public interface ArchiveCallback {
	/** The engine's state changed: 1 ready, 0 not ready. */
	void notifyState(int state, boolean[] flags);

	/** Percent done of a read or write. */
	void notifyProgress(int percent);

	/** An entry cannot be read: its name, index, code and the reason; flags[0] skips it. */
	void notifyMessage(String name, int index, int code, String message, boolean[] flags);

	/** The names of the entries of an archive being opened; flags[0] stops the opening. */
	void notifyEntries(String[] names, boolean[] flags);

	/** One entry read: its data, name, time and index. */
	void notifyData(byte[] data, String name, long time, int index);
}
