/*
 * Declares a target for BER encoding output that takes tags, booleans, strings, longs, raw bytes
 * and nested encodable objects, and has calls to flush, finish the encoding and close.
 */
package DalbeNia;

import java.io.IOException;

//target of BER encoding output
interface BerOutputSink
{

	void writeTag(int v); //number type or tag

	void writeBoolean(boolean v) throws IOException;

	void writeObject(BerEncodable v) throws IOException, ZlibException;

	void flushBuffer() throws ZlibException, IOException;

	void setIndefinite(boolean v);

	void write(byte[] x, int pos, int len) throws IOException;

	void write(int x) throws IOException;

	void finishEncoding() throws ZlibException, IOException;

	void close() throws IOException;

	void writeString(String v);

	void writeLong(long v);

	
}
