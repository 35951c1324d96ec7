package DalbeNia;

/**
 * Reads Arrow IPC messages one after another from a byte array. Each is an optional 0xFFFFFFFF
 * continuation marker, the metadata length, the flatbuffer Message (its root offset first), then
 * the message body.
 */
public class ArrowMessageReader {
    private final BufferTable data;
    private int position;
    private int version;

    public ArrowMessageReader(byte[] buffer) {
        this.data = new BufferTable(0, buffer);
    }

    /**
     * Reads the message at the current position and moves past its body.
     */
    public MessageHeader readMessage() {
        int length = this.data.intAt(this.position);
        this.position += 4;
        if (length == -1) {
            length = this.data.intAt(this.position);
            this.position += 4;
        }
        MessageHeader header = new MessageHeader(new BufferTable(this.data.indirect(this.position), this.data.buffer), this.position + length);
        this.version = header.getVersion();
        this.position = header.getBodyOffset() + (int)header.getBodyLength();
        return header;
    }

    public MessageHeader readHeader() {
        return readMessage();
    }

    /**
     * The schema of a Schema header, read with the version of the last message.
     */
    public ArrowSchema readSchema(BufferTable header) {
        return new ArrowSchema(this.version, header);
    }

    public RecordBatch readBatch(BufferTable metadata, long bodyLength, int bodyOffset, ArrowSchema schema) throws Exception {
        return new RecordBatch(metadata, bodyOffset, schema);
    }
}
