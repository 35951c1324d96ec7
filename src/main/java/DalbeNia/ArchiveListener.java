package DalbeNia;

/**
 * Receives the events ArchiveSession relays from its engine (see ArchiveCallback).
 */
public interface ArchiveListener {
	void onState(int state, boolean[] flags);

	void onProgress(int percent);

	void onMessage(String name, int index, int code, String message, boolean[] flags);

	void onEntries(String[] names, boolean[] flags);

	void onData(byte[] data, String name, long time, int index);
}
