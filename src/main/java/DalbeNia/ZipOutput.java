package DalbeNia;

import java.io.IOException;

/**
 * Where the bytes of a zip archive go, entry by entry.
 */
interface ZipOutput {
	void write(byte[] buffer, int offset, int size) throws IOException;

	void writeByte(int b) throws IOException;

	void finish() throws IOException;

	void flush() throws IOException;

	void putNextEntry(String name) throws IOException;

	boolean isEntryOpen(String name) throws IOException;

	void closeEntry() throws IOException;

	boolean isSeekable();

	void onFlush(boolean flush);
}
