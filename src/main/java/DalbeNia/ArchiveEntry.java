package DalbeNia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * One file of an archive: its name, data and details. Setting the data sets the length too; the
 * time is when the entry was made unless read from an archive.
 */
public class ArchiveEntry {
	private String name = "";
	private byte[] data = null;
	private long length = 0;
	private long time = System.currentTimeMillis();
	private String comment = "";
	private String type = "";
	private String label = "";
	private String description = "";

	public ArchiveEntry() {
	}

	public ArchiveEntry(String name) {
		this.name = name;
	}

	/**
	 * The text is stored in the platform's default charset.
	 */
	public ArchiveEntry(String name, String text) {
		this(name);
		setData(text.getBytes());
	}

	/**
	 * Reads the stream to its end; it is not closed.
	 */
	public ArchiveEntry(String name, InputStream in) throws EngineException {
		this(name);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			setData(out.toByteArray());
		} catch (IOException e) {
			throw new EngineException("Cannot read the data of '" + name + "': " + e.getMessage());
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String value) throws EngineException {
		name = value;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long value) throws EngineException {
		length = value;
	}

	public long getTime() {
		return time;
	}

	void setTime(long value) {
		time = value;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String value) throws EngineException {
		comment = value;
	}

	/**
	 * The CRC-32 of the data, 0 without data.
	 */
	public long getChecksum() {
		CRC32 crc = new CRC32();
		if (data != null) {
			crc.update(data);
		}
		return crc.getValue();
	}

	public String getType() {
		return type;
	}

	public void setType(String value) throws EngineException {
		type = value;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] value) throws EngineException {
		data = value;
		length = value == null ? 0 : value.length;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String value) throws EngineException {
		label = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String value) throws EngineException {
		description = value;
	}
}
