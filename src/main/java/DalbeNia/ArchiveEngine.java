package DalbeNia;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;

/**
 * Keeps the settings and the file list of an archive and turns them into zip bytes and back.
 * Entries are deflated when compressed is on, else stored, with java.util.zip's Deflater,
 * Inflater and CRC32. With a password, every entry is a WinZip AES entry (method 99, AE-2,
 * AES-256) written through WinZipAesEncryptor; the zip classes of the JDK cannot write those, so
 * the zip records are written and read here. The title, author, subject, keywords, name and the
 * pairs of putEntry go in the archive comment as properties text.
 * Events go to the callback, except while configuring is set.
 */
class ArchiveEngine implements ArchiveOptions {
	boolean configuring = false;
	private ArchiveCallback callback;
	private Object caller;
	private boolean autoCommit = false;
	private boolean ready = false;
	private boolean compressed = true;
	private boolean embedded = true;
	private String password = "";
	private String charset = "";
	private Properties values = new Properties();
	private Vector<Object> files = new Vector<Object>();
	private byte[] data = null;

	ArchiveEngine(ArchiveCallback callback, Object caller) {
		this.callback = callback;
		this.caller = caller;
	}

	void setAutoCommit(boolean value) {
		autoCommit = value;
	}

	boolean isReady() {
		return ready;
	}

	void setReady(boolean value) throws EngineException {
		ready = value;
		if (!configuring && callback != null) {
			callback.notifyState(value ? 1 : 0, new boolean[1]);
		}
	}

	String getAuthor() {
		return values.getProperty("Author", "");
	}

	public void setAuthor(String value) throws EngineException {
		values.setProperty("Author", value);
	}

	String getSubject() {
		return values.getProperty("Subject", "");
	}

	public void setSubject(String value) throws EngineException {
		values.setProperty("Subject", value);
	}

	String getKeywords() {
		return values.getProperty("Keywords", "");
	}

	public void setKeywords(String value) throws EngineException {
		values.setProperty("Keywords", value);
	}

	public void setTitle(String value) throws EngineException {
		values.setProperty("Title", value);
	}

	void setName(String value) throws EngineException {
		values.setProperty("Name", value);
	}

	void putEntry(String key, String value) throws EngineException {
		values.setProperty(key, value);
	}

	String getValueFor(String key) throws EngineException {
		return values.getProperty(key);
	}

	public void setPassword(String value) throws EngineException {
		password = value == null ? "" : value;
	}

	boolean isCompressed() {
		return compressed;
	}

	public void setCompressed(boolean value) throws EngineException {
		compressed = value;
	}

	boolean isEmbedded() {
		return embedded;
	}

	public void setEmbedded(boolean value) throws EngineException {
		embedded = value;
	}

	/**
	 * The charset of text data; "" (the platform default) as none is set.
	 */
	String getCharset() {
		return charset;
	}

	/**
	 * The ArchiveEntry objects of the archive, in order.
	 */
	Vector<Object> getFiles() {
		return files;
	}

	/**
	 * The bytes of an archive for open(); the engine is not ready until it is opened.
	 */
	void setData(byte[] value) throws EngineException {
		data = value;
		setReady(false);
	}

	/**
	 * Clears the files, the archive's values, the password and the bytes.
	 */
	void reset() throws EngineException {
		files.clear();
		values.clear();
		password = "";
		release();
	}

	/**
	 * Drops the archive bytes.
	 */
	void release() throws EngineException {
		data = null;
		setReady(false);
	}

	/**
	 * Resets the engine and raises no more events.
	 */
	void dispose() throws EngineException {
		reset();
		callback = null;
	}

	void flush() throws EngineException {
		commit();
	}

	/**
	 * Builds the archive bytes from the files and values.
	 */
	void commit() throws EngineException {
		try {
			ByteArrayOutputStream zip = new ByteArrayOutputStream();
			ByteArrayOutputStream central = new ByteArrayOutputStream();
			for (int i = 0; i < files.size(); i++) {
				ArchiveEntry entry = (ArchiveEntry) files.elementAt(i);
				byte[] plain = entry.getData() == null ? new byte[0] : entry.getData();
				byte[] name = PlatformUtil.nvl(entry.getName(), "").getBytes(StandardCharsets.UTF_8);
				byte[] comment = PlatformUtil.nvl(entry.getComment(), "").getBytes(StandardCharsets.UTF_8);
				int method = compressed ? ZipEntry.DEFLATED : ZipEntry.STORED;
				byte[] body = plain;
				if (compressed) {
					ByteArrayOutputStream deflated = new ByteArrayOutputStream();
					DeflaterOutputStream out = new DeflaterOutputStream(deflated, new Deflater(Deflater.DEFAULT_COMPRESSION, true));
					out.write(plain);
					out.close();
					body = deflated.toByteArray();
				}
				long crc = entry.getChecksum();
				byte[] extra = new byte[0];
				int flags = 0x800;
				int version = 20;
				if (!password.isEmpty()) {
					// AE-2 (no CRC), AES-256, then the real method
					extra = new byte[] { 1, (byte) 0x99, 7, 0, 2, 0, 'A', 'E', 3, (byte) method, 0 };
					EntryBuffer encrypted = new EntryBuffer();
					WinZipAesEncryptor aes = new WinZipAesEncryptor(encrypted, 256, password.getBytes(StandardCharsets.UTF_8), new AesKeyDerivation());
					aes.write(body, 0, body.length);
					aes.finish();
					body = encrypted.toByteArray();
					method = 99;
					flags |= 1;
					crc = 0;
					version = 51;
				}
				int dos = dosTime(entry.getTime());
				int offset = zip.size();
				put(zip, 0x04034b50, 4);
				putCommon(zip, version, flags, method, dos, crc, body.length, plain.length, name, extra);
				zip.write(name);
				zip.write(extra);
				zip.write(body);
				put(central, 0x02014b50, 4);
				put(central, version, 2);
				putCommon(central, version, flags, method, dos, crc, body.length, plain.length, name, extra);
				put(central, comment.length, 2);
				put(central, 0, 8);
				put(central, offset, 4);
				central.write(name);
				central.write(extra);
				central.write(comment);
				progress(i + 1, files.size());
			}
			StringWriter text = new StringWriter();
			values.store(text, null);
			// store() starts with a line of the date; it is left out
			byte[] comment = text.toString().replaceFirst("^#.*\r?\n", "").getBytes(StandardCharsets.UTF_8);
			int start = zip.size();
			central.writeTo(zip);
			put(zip, 0x06054b50, 4);
			put(zip, 0, 4);
			put(zip, files.size(), 2);
			put(zip, files.size(), 2);
			put(zip, central.size(), 4);
			put(zip, start, 4);
			put(zip, comment.length, 2);
			zip.write(comment);
			data = zip.toByteArray();
		} catch (IOException e) {
			throw new EngineException("Cannot build the archive: " + ConfigException.getMessageText(e));
		}
		setReady(true);
	}

	void writeTo(OutputStream out) throws EngineException {
		commit();
		try {
			out.write(data);
			out.flush();
		} catch (IOException e) {
			throw new EngineException("Cannot write the archive: " + ConfigException.getMessageText(e));
		}
	}

	void readFrom(InputStream in) throws EngineException {
		try {
			setData(in.readAllBytes());
		} catch (IOException e) {
			throw new EngineException("Cannot read the archive: " + ConfigException.getMessageText(e));
		}
		open();
	}

	/**
	 * Reads the files and values of the archive bytes set before. The callback gets the names
	 * first (and may stop there), then each file's data.
	 */
	void open() throws EngineException {
		if (data == null) {
			throw new EngineException("No archive data to open.");
		}
		try {
			int end = data.length - 22;
			while (end >= 0 && get(data, end, 4) != 0x06054b50) {
				end--;
			}
			if (end < 0) {
				throw new EngineException("The data is not a zip archive.");
			}
			int count = (int) get(data, end + 10, 2);
			int pos = (int) get(data, end + 16, 4);
			Properties read = new Properties();
			read.load(new StringReader(text(data, end + 22, (int) get(data, end + 20, 2))));
			String[] names = new String[count];
			int[] at = new int[count];
			for (int i = 0; i < count; i++) {
				if (get(data, pos, 4) != 0x02014b50) {
					throw new EngineException("The archive's directory is damaged.");
				}
				at[i] = pos;
				int nameLength = (int) get(data, pos + 28, 2);
				names[i] = text(data, pos + 46, nameLength);
				pos += 46 + nameLength + get(data, pos + 30, 2) + get(data, pos + 32, 2);
			}
			boolean[] stop = new boolean[1];
			if (callback != null) {
				callback.notifyEntries(names, stop);
			}
			if (stop[0]) {
				return;
			}
			Vector<Object> loaded = new Vector<Object>();
			for (int i = 0; i < count; i++) {
				ArchiveEntry entry = readEntry(at[i], i);
				if (entry != null) {
					loaded.add(entry);
				}
				progress(i + 1, count);
			}
			files.clear();
			files.addAll(loaded);
			values = read;
		} catch (IOException | RuntimeException e) {
			if (e instanceof EngineException) {
				throw (EngineException) e;
			}
			throw new EngineException("Cannot open the archive: " + ConfigException.getMessageText(e));
		}
		setReady(true);
	}

	// The entry whose directory record is at pos, or null when the callback skips it.
	private ArchiveEntry readEntry(int pos, int index) throws IOException {
		int flags = (int) get(data, pos + 8, 2);
		int method = (int) get(data, pos + 10, 2);
		long crc = get(data, pos + 16, 4);
		int size = (int) get(data, pos + 20, 4);
		int length = (int) get(data, pos + 24, 4);
		int nameLength = (int) get(data, pos + 28, 2);
		int extraLength = (int) get(data, pos + 30, 2);
		int local = (int) get(data, pos + 42, 4);
		ArchiveEntry entry = new ArchiveEntry(text(data, pos + 46, nameLength));
		entry.setComment(text(data, pos + 46 + nameLength + extraLength, (int) get(data, pos + 32, 2)));
		entry.setTime(javaTime(get(data, pos + 12, 4)));
		byte[] body = ArrayUtil.copy(data, local + 30 + (int) (get(data, local + 26, 2) + get(data, local + 28, 2)), size);
		String error = null;
		int code = 0;
		if (method == 99) {
			int strength = 0;
			for (int p = pos + 46 + nameLength; p + 4 <= pos + 46 + nameLength + extraLength; p += 4 + get(data, p + 2, 2)) {
				if (get(data, p, 2) == 0x9901) {
					strength = data[p + 8];
					method = (int) get(data, p + 9, 2);
					crc = get(data, p + 4, 2) == 2 ? 0 : crc;
				}
			}
			body = password.isEmpty() ? null : decrypt(body, strength);
			if (body == null) {
				error = "The password is missing or incorrect.";
				code = 280;
			}
		} else if ((flags & 1) != 0) {
			error = "The entry is encrypted in a way that is not supported.";
		}
		if (error == null && method == ZipEntry.DEFLATED) {
			body = new InflaterInputStream(new ByteArrayInputStream(Arrays.copyOf(body, body.length + 1)), new Inflater(true)).readAllBytes();
		} else if (error == null && method != ZipEntry.STORED) {
			error = "Compression method " + method + " is not supported.";
		}
		if (error == null && (body.length != length || crc != 0 && crc != crc32(body))) {
			error = "The entry's data is damaged.";
		}
		if (error != null) {
			boolean[] skip = new boolean[1];
			if (callback != null) {
				callback.notifyMessage(entry.getName(), index, code, error, skip);
			}
			if (skip[0]) {
				return null;
			}
			throw new EngineException("Cannot read '" + entry.getName() + "': " + error);
		}
		entry.setData(body);
		if (callback != null) {
			callback.notifyData(body, entry.getName(), entry.getTime(), index);
		}
		return entry;
	}

	// The data of a zip AES entry (salt, verifier, data, 10-byte code), or null when the password
	// does not fit it.
	private byte[] decrypt(byte[] body, int strength) {
		try {
			AesKeyStrength sizes = new AesKeyStrength(64 + 64 * strength);
			int saltLength = sizes.getSaltLength();
			AesKeyDerivation keys = new AesKeyDerivation(ArrayUtil.copy(body, 0, saltLength));
			keys.generate(password.getBytes(StandardCharsets.UTF_8), sizes);
			byte[] encrypted = ArrayUtil.copy(body, saltLength + 2, body.length - saltLength - 12);
			BinaryValue mac = CryptoProvider.create("hmacsha1");
			CryptoProvider.setKey(mac, keys.getAuthenticationKey());
			mac.initialize();
			mac.transformFinalBlock(encrypted, 0, encrypted.length);
			if (!Arrays.equals(keys.getPasswordVerifier(), ArrayUtil.copy(body, saltLength, 2))
					|| !Arrays.equals(ArrayUtil.copy(CryptoProvider.getHash(mac), 0, 10), ArrayUtil.copy(body, body.length - 10, 10))) {
				return null;
			}
			new AesCtrCipher(keys.getEncryptionKey()).process(encrypted);
			return encrypted;
		} catch (Exception e) {
			return null;
		}
	}

	private void progress(int done, int count) {
		if (!configuring && callback != null) {
			callback.notifyProgress(done * 100 / count);
		}
	}

	private static long crc32(byte[] bytes) {
		CRC32 crc = new CRC32();
		crc.update(bytes);
		return crc.getValue();
	}

	private static String text(byte[] bytes, int offset, int length) {
		return new String(bytes, offset, length, StandardCharsets.UTF_8);
	}

	// The fields a local record and a directory record share, from "version needed" on.
	private static void putCommon(ByteArrayOutputStream out, int version, int flags, int method, int dos, long crc, long size, long length, byte[] name, byte[] extra) {
		put(out, version, 2);
		put(out, flags, 2);
		put(out, method, 2);
		put(out, dos, 4);
		put(out, crc, 4);
		put(out, size, 4);
		put(out, length, 4);
		put(out, name.length, 2);
		put(out, extra.length, 2);
	}

	// Little-endian, as zip records are.
	private static void put(ByteArrayOutputStream out, long value, int bytes) {
		for (int i = 0; i < bytes; i++) {
			out.write((int) (value >>> (8 * i)));
		}
	}

	private static long get(byte[] bytes, int offset, int length) {
		long value = 0;
		for (int i = length - 1; i >= 0; i--) {
			value = (value << 8) | (bytes[offset + i] & 0xff);
		}
		return value;
	}

	// MS-DOS date and time (2-second steps, from 1980), date in the high half.
	private static int dosTime(long millis) {
		LocalDateTime t = LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault());
		if (t.getYear() < 1980) {
			return (1 << 21) | (1 << 16);
		}
		return (t.getYear() - 1980) << 25 | t.getMonthValue() << 21 | t.getDayOfMonth() << 16 | t.getHour() << 11 | t.getMinute() << 5 | t.getSecond() >> 1;
	}

	private static long javaTime(long dos) {
		LocalDateTime t = LocalDateTime.of((int) (dos >> 25 & 0x7f) + 1980, (int) (dos >> 21 & 0xf), (int) (dos >> 16 & 0x1f),
				(int) (dos >> 11 & 0x1f), (int) (dos >> 5 & 0x3f), (int) (dos << 1 & 0x3e));
		return t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	/**
	 * The bytes of one entry, as the engine hands them to WinZipAesEncryptor.
	 */
	static class EntryBuffer implements ZipOutput {
		private ByteArrayOutputStream out = new ByteArrayOutputStream();

		public void write(byte[] buffer, int offset, int size) {
			out.write(buffer, offset, size);
		}

		public void writeByte(int b) {
			out.write(b);
		}

		public void finish() {
		}

		public void flush() {
		}

		public void putNextEntry(String name) throws IOException {
			throw new IOException("Not supported.");
		}

		public boolean isEntryOpen(String name) throws IOException {
			throw new IOException("Not supported.");
		}

		public void closeEntry() throws IOException {
			throw new IOException("Not supported.");
		}

		public boolean isSeekable() {
			return false;
		}

		public void onFlush(boolean flush) {
		}

		byte[] toByteArray() {
			return out.toByteArray();
		}
	}
}
