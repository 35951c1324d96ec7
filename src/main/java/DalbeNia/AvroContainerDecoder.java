/*
 * Decodes Avro binary data that arrives as byte frames and reports every value to a ValueConsumer
 * as named, typed callbacks. decodeFramed gathers frames into an internal buffer until the length
 * set by setMessageLength is reached. It then walks an object container: magic bytes, a metadata
 * map that carries the schema and codec, a header sync marker, and repeated blocks of records that
 * each end with a sync marker. The state field persists across calls and only reset returns it to
 * the start. decodeRecords and decodeBuffer skip the container and read bare records using a
 * schema from setSchema.
 */
package DalbeNia;

import java.io.IOException;

public class AvroContainerDecoder {

	private byte[] buffer;
	private int position;
	private int limit;
	/**
	 * Byte count a complete message must reach before decoding starts; zero means setMessageLength
	 * has not been called, and appendFrame rejects input in that case.
	 */
	private int framingLength;
	private final ValueConsumer consumer;

	private static final int STATE_INIT = 0;
	private static final int STATE_READ_MAGIC = 1;
	private static final int STATE_READ_METADATA = 2;
	private static final int STATE_READ_HEADER_SYNC = 3;
	private static final int STATE_READ_BLOCK = 4;
	private static final int STATE_READ_BLOCK_SYNC = 5;
	private static final int STATE_DONE = 6;

	/**
	 * Current step of the container state machine, kept between decodeFramed calls so a message
	 * can be decoded across several invocations.
	 */
	private int state;

	private AvroSchema schema;
	private byte[] magic;
	private byte[] headerSync;
	private byte[] blockSync;
	/**
	 * Block compression from the header, either snappy or deflate; null means block bytes are read
	 * as stored.
	 */
	private String codec = null;

	/**
	 * A container opens with 4 magic bytes and marks sections with 16-byte sync markers; only the
	 * size of these schemas is used when reading.
	 */
	private final static FixedSchema MAGIC_HEADER = new FixedSchema("magic", 4);
	private final static FixedSchema SYNC_HEADER = new FixedSchema("sync", 16);

	public AvroContainerDecoder(ValueConsumer consumer) {
		this.consumer = consumer;
		this.state = STATE_INIT;
		this.position = 0;
		this.limit = 0;
		this.framingLength = 0;
	}

	/**
	 * The array is reallocated only when it is missing or shorter than length. For example, 100
	 * then 50 keeps the 100-byte array with framingLength 50. Limit and position return to 0, so
	 * any earlier bytes are discarded.
	 */
	public void setMessageLength(int length) {

		if (buffer == null)
			buffer = new byte[length];

		if (length > buffer.length)
			buffer = new byte[length];

		this.limit = 0;
		this.framingLength = length;
		this.position = 0;
	}

	/**
	 * A non-null schema moves straight to block reading, so input then starts at a block rather
	 * than at the magic bytes.
	 */
	public void setSchema(AvroSchema schema) {
		this.schema = schema;
		if (this.schema != null)
			this.state = STATE_READ_BLOCK;
	}

	/**
	 * Copies the frame after the bytes already held and reports whether the message is complete.
	 * With framingLength 10, frames of 6 and 4 bytes return false, then true. Frames together may
	 * not exceed the buffer's capacity.
	 */
	private boolean appendFrame(byte[] bytes, int offset, int length) throws IOException {

		if (this.framingLength == 0)
			throw new IOException("The message framing buffer length must be set.");

		if (length < 0 || length > this.buffer.length - this.limit)
			throw new IOException("Frame length " + length + " exceeds the message framing buffer.");

		System.arraycopy(bytes, offset, this.buffer, this.limit, length);
		this.limit += length;
		return (this.framingLength <= this.limit);
	}

	public void decodeFramed(byte[] bytes, int offset, int length) throws IOException {

		if (!appendFrame(bytes, offset, length))
			return;

		// Each case consumes bytes and advances the state; INIT consumes none and only moves on to
		// the magic bytes.
		while (limit - position > 0) {

			switch (state) {

			case STATE_INIT:

				state = STATE_READ_MAGIC;
				break;

			case STATE_READ_MAGIC:

				magic = readFixed(MAGIC_HEADER);
				state = STATE_READ_METADATA;
				break;

			case STATE_READ_METADATA:

				// Metadata is an Avro map: a zigzag count of entries, then the entries, repeated
				// until a zero count ends it.
				long count = readLong();

				while (count != 0) {

					long remaining = 0L;
					if (count < 0) {
						// A negative count is followed by the block's size in bytes.
						count = -count;
						readLong();
					}

					byte[] rawSchema = null;
					String rawCodec = null;
					int size = 0;

					// Reads exactly count key/value pairs; values of keys other than schema and
					// codec are read and dropped.
					while (count-- > 0 || (remaining -= size) > 0) {

						int startAt = position;
						String key = readString();
						if (key.equals("avro.schema")) {
							rawSchema = readByteArray();
						} else if (key.equals("avro.codec"))
							rawCodec = readString();
						else
							readByteArray();

						size = (position - startAt);
					}

					// A "null" codec leaves the current codec unchanged; any name other than
					// snappy or deflate stops decoding.
					if (rawCodec != null) {
						if (rawCodec.equals("null")) {
							// uncompressed blocks
						} else if (rawCodec.equals("snappy") || rawCodec.equals("deflate")) {
							codec = rawCodec;
						} else {
							throw new IOException(
									StringUtil.format("The deflated codec '{0}' is not supported.", new String[] { rawCodec }));
						}
					}

					try {

						AvroSchemaParser parser = new AvroSchemaParser();
						// The schema value is UTF-8 JSON; any parse failure is rethrown as an
						// IOException.
						schema = parser.parse(StringUtil.decode(rawSchema, "utf-8"));

					} catch (Exception oe) {
						throw new IOException("Unable to process Avro JSON schema", oe);
					}

					consumer.onSchema(schema);

					count = readLong();
				}

				state = STATE_READ_HEADER_SYNC;
				break;

			case STATE_READ_HEADER_SYNC:

				headerSync = readFixed(SYNC_HEADER);
				state = STATE_READ_BLOCK;
				break;

			case STATE_READ_BLOCK:

				// Each block starts with its record count and its byte size, both zigzag longs.
				long recs = readLong();
				long size = readLong();

				BlockCodec cd = null;
				if ("snappy".equals(codec)) {
					// The codec decodes size bytes starting at position; records are then read
					// from its decoded buffer from offset 0.
					cd = new SnappyBlockCodec(position, buffer, (int) size);
					cd.decode();
				} else if ("deflate".equals(codec)) {
					cd = new DeflateBlockCodec(position, buffer, (int) size);
					cd.decode();
				}

				if (cd != null) {
					buffer = cd.decodedBuffer;
					position = 0;
				}

				while (recs-- > 0)
					readDatum(schema, null);

				// Restores the frame buffer and moves past the compressed bytes. For an
				// uncompressed block, reading the records has already moved position to the block
				// end.
				if (cd != null) {
					buffer = cd.originalBuffer;
					position = cd.position + (int) size;
				}

				state = STATE_READ_BLOCK_SYNC;
				break;

			case STATE_READ_BLOCK_SYNC:

				blockSync = readFixed(SYNC_HEADER);
				// A sync marker that ends exactly at limit marks the last block; otherwise another
				// block follows.
				if (position == limit)
					state = STATE_DONE;
				else
					state = STATE_READ_BLOCK;
				break;

			}
		}

	}

	/**
	 * Reads bare records with the schema from setSchema once the framed message is complete,
	 * repeating until every buffered byte is consumed.
	 */
	public void decodeRecords(byte[] bytes, int offset, int length) throws IOException {

		if (!appendFrame(bytes, offset, length))
			return;

		while (limit - position > 0)
			readDatum(schema, null);
	}

	/**
	 * The caller's array becomes the decoder's buffer, so later framed calls copy into it unless a
	 * larger message length forces a new array.
	 */
	public void decodeBuffer(byte[] buf, int pos, int lim) throws IOException {
	
		buffer = buf; 
		position = pos;
		limit = lim;
		
		while (limit - position > 0) 
			readDatum(schema, null);
	}
	
	/**
	 * Only the state goes back to the start; buffer contents, position, schema and codec are left
	 * as they are.
	 */
	public void reset() {
		this.state = STATE_INIT;
	}

	/**
	 * Copies as many bytes as the target holds from the current position and advances past them.
	 */
	private void readBytes(byte[] bytes) {
		System.arraycopy(buffer, position, bytes, 0, bytes.length);
		position += bytes.length;
	}

	private byte[] readFixed(FixedSchema fixed) throws IOException {
		byte[] bytes = new byte[fixed.size];
		readBytes(bytes);
		return bytes;
	}

	/**
	 * Dispatches on the schema type. When a field is given, it supplies the callback name and
	 * logical type, and its default replaces a null read value. Values with no field are reported
	 * with a null name.
	 */
	private void readDatum(AvroSchema schema, SchemaField field) throws IOException {

		switch (schema.type) {

		case Null:

			consumer.accept((field != null) ? field.name : null, ValueKind.Enums, LogicalType.None, null);
			break;

		case Boolean:

			Boolean bv = readBoolean();
			Object bvConverted = (bv == null && field != null) ? field.defaultValue : bv;
			consumer.accept((field != null) ? field.name : null, ValueKind.Boolean, LogicalType.None, bvConverted);
			break;

		case Int:

			Long iv = readLong();
			Object ivConverted = (iv == null && field != null) ? field.defaultValue : iv;

			consumer.accept((field != null) ? field.name : null, ValueKind.Int,
					((field != null) ? field.logicalType : LogicalType.None), ivConverted);
			break;

		case CLong:

			Long lv = readLong();
			Object lvConverted = (lv == null && field != null) ? field.defaultValue : lv;

			consumer.accept((field != null) ? field.name : null, ValueKind.CLong,
					(field != null) ? field.logicalType : LogicalType.None, lvConverted);
			break;

		case CFloat:

			Float fv = readFloat();
			Object fvConverted = (fv == null && field != null) ? field.defaultValue : fv;

			consumer.accept((field != null) ? field.name : null, ValueKind.CFloat, LogicalType.None, fvConverted);

			break;

		case Double:

			Double dv = readDouble();
			Object dvConverted = (dv == null && field != null) ? field.defaultValue : dv;

			consumer.accept((field != null) ? field.name : null, ValueKind.Double, LogicalType.None, dvConverted);
			break;

		case Bytes:

			byte[] bs = readByteArray();
			Object bsConverted = (bs == null && field != null) ? field.defaultValue : bs;

			consumer.accept((field != null) ? field.name : null, ValueKind.Bytes,
					(field != null) ? field.logicalType : LogicalType.None, bsConverted);
			break;

		case CString:

			String sv = readString();
			Object svConverted = (sv == null && field != null) ? field.defaultValue : sv;

			consumer.accept((field != null) ? field.name : null, ValueKind.CString,
					(field != null) ? field.logicalType : LogicalType.None, svConverted);
			break;

		case Records:

			// A field of record type gets its own start/end named after the field, wrapped around
			// the start/end that readRecord emits under the record's name.
			if (field != null)
				consumer.startRecord(field.name);

			readRecord((RecordSchema) schema);

			if (field != null)
				consumer.endRecord();
			break;

		case Enums:

			Object ev = readEnum((EnumSchema) schema);
			Object evConverted = (ev == null && field != null) ? field.defaultValue : ev;

			consumer.accept((field != null) ? field.name : null, ValueKind.Enums, LogicalType.None, evConverted);
			break;

		case Arrays:

			if (field != null)
				consumer.startArray(field.name);

			readArray((ArraySchema) schema);

			if (field != null)
				consumer.endArray();
			break;

		case Maps:

			if (field != null)
				consumer.startMap(field.name);

			readMap((MapSchema) schema);

			if (field != null)
				consumer.endMap();
			break;

		case Fixed:

			byte[] fs = readFixed((FixedSchema) schema);
			Object fsConverted = (fs == null && field != null) ? field.defaultValue : fs;
			consumer.accept((field != null) ? field.name : null, ValueKind.Fixed,
					(field != null) ? field.logicalType : LogicalType.None, fsConverted);
			break;

		case Unions:

			// The branch index is a zigzag long: byte 0x02 decodes to 1, selecting the second
			// type. The same field is passed on, so the value is reported under the field's name.
			AvroSchema actual = ((UnionSchema) schema).types.get((int) readLong());
			readDatum(actual, field);
			break;

		}
	}

	/**
	 * Arrays are encoded as blocks of items ending with a zero count; a negative count gives the
	 * item count, and the block byte size that follows it is read and ignored.
	 */
	private void readArray(ArraySchema schema) throws IOException {
		long count = readLong();

		while (true) {

			long remaining = 0L;
			if (count < 0) {
				// A negative count is followed by the block's size in bytes.
				count = -count;
				readLong();
			}

			if (count == 0)
				break;

			int size = 0;
			while (count-- > 0 || (remaining -= size) > 0) {
				int startAt = position;
				// Items have no field, so they reach the consumer with a null name between
				// startArray and endArray.
				readDatum(schema.itemSchema, null);

				size = (position - startAt);
			}

			count = readLong();
		}
	}

	/**
	 * Maps use the same block layout as arrays, with each entry a string key followed by a value.
	 */
	private void readMap(MapSchema schema) throws IOException {

		long count = readLong();

		while (true) {

			long remaining = 0L;
			if (count < 0) {
				// A negative count is followed by the block's size in bytes.
				count = -count;
				readLong();
			}

			if (count == 0)
				break;

			int size = 0;
			while (count-- > 0 || (remaining -= size) > 0) {
				int startAt = position;
				String key = readString();
				// Each key becomes a fresh field, so the value is reported under its key.
				SchemaField field = new SchemaField(key);
				field.schema = schema.valueSchema;

				readDatum(schema.valueSchema, field);

				size = (position - startAt);
			}

			count = readLong();
		}

	}

	/**
	 * The index selects a symbol in declared order; an index of 2 gives the third symbol.
	 */
	private Object readEnum(EnumSchema schema) throws IOException {
		int i = (int) readLong();
		return schema.symbols.get(i);
	}

	/**
	 * Fields are read in declared order because Avro records carry no field tags.
	 */
	private void readRecord(RecordSchema schema) throws IOException {

		if (consumer != null)
			consumer.startRecord(schema.name);

		for (int i = 0; i < schema.fields.size(); i++)
			readField(schema.fields.get(i));

		if (consumer != null)
			consumer.endRecord();
	}

	private void readField(SchemaField field) throws IOException {
		readDatum(field.schema, field);
	}

	/**
	 * One byte, where 1 is true and any other value is false.
	 */
	private boolean readBoolean() throws IOException {
		return buffer[position++] == 1;
	}

	/**
	 * NumberCodec reads the value at position; position then moves 4 bytes for a float and 8 for a
	 * double.
	 */
	private float readFloat() throws IOException {
		float f = NumberCodec.floatAt(buffer, position);
		position += 4;
		return f;
	}

	private double readDouble() throws IOException {
		double d = NumberCodec.doubleAt(buffer, position);
		position += 8;
		return d;
	}

	/**
	 * The length prefix is checked against the bytes left in the array before allocating.
	 */
	private byte[] readByteArray() throws IOException {

		long len = readLong();
		if (len < 0L || len > buffer.length - position)
			throw new IOException("Invalid bytes length " + len);

		byte[] bytes = new byte[(int) len];
		readBytes(bytes);
		return bytes;
	}

	private void skipBytes(int length) {
		position += length;
	}

	/**
	 * Reads a variable-length zigzag long in 7-bit groups, low group first, where a set high bit
	 * means another byte follows. The first four bytes fill an int, and longer encodings continue
	 * in readLongTail.
	 */
	private long readLong() throws IOException {

		int b = buffer[position++] & 0xFF;
		int n = b & 0x7F;
		long l;

		if (b > 0x7f) {

			b = buffer[position++] & 0xFF;
			n ^= (b & 0x7F) << 7;
			if (b > 0x7f) {

				b = buffer[position++] & 0xFF;
				n ^= (b & 0x7F) << 14;
				if (b > 0x7f) {

					b = buffer[position++] & 0xFF;
					n ^= (b & 0x7F) << 21;
					if (b > 0x7f)
						l = readLongTail(n);
				 else
					l = n;

				} else
					l = n;

			} else
				l = n;

		} else
			l = n;

		// Zigzag decoding: 3 gives (3>>>1)^-1 = -2, and 4 gives 2.
		return (l >>> 1) ^ -(l & 1); // back to two's-complement
	}

	/**
	 * Continues a varint from the fifth byte, adding groups at shifts 28 through 63. After a tenth
	 * byte that still has its high bit set, it throws.
	 */
	private long readLongTail(long n) throws IOException {

		int b = buffer[position] & 0xFF;
		int shift = 1;
		long value = n ^ (long) ((b & 0x7F)) << 28;
		if (b > 0x7f) {

			b = buffer[position + shift++] & 0xFF;
			value ^= (long) ((b & 0x7F)) << 35;
			if (b > 0x7f) {

				b = buffer[position + shift++] & 0xFF;
				value ^= (long) ((b & 0x7F)) << 42;
				if (b > 0x7f) {

					b = buffer[position + shift++] & 0xFF;
					value ^= (long) ((b & 0x7F)) << 49;
					if (b > 0x7f) {

						b = buffer[position + shift++] & 0xFF;
						value ^= (long) ((b & 0x7F)) << 56;
						if (b > 0x7f) {

							b = buffer[position + shift++] & 0xFF;
							value ^= (long) ((b & 0x7F)) << 63;

							if (b > 0x7f)
								throw new IOException("Invalid long encoding");
						}
					}
				}
			}
		}

		// shift holds the number of bytes consumed here, counted from the position on entry.
		position += shift;
		return value;
	}

	/**
	 * The length prefix is a zigzag long; the bytes that follow are decoded as UTF-8, and position
	 * moves past them.
	 */
	private String readString() throws IOException {

		long size = readLong();
		if (size > Integer.MAX_VALUE - 8 || size < 0L)
			throw new IOException("Invalid String length " + size);

		try {

			String str = StringUtil.decode(buffer, position, (int) size, "utf-8");
			position += (int) size;
			return str;

		} catch (EncodingException x) {
			throw new IOException("Could not read raw Avro string", x);
		}

	}

}
