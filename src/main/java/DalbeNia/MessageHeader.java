package DalbeNia;

/**
 * An IPC Message: version (slot 4), header table (slot 8, a Schema or a RecordBatch) and the body
 * length (slot 10); the body starts right after the metadata.
 */
public class MessageHeader {
    private final BufferTable message;
    private final int bodyOffset;

    public MessageHeader(BufferTable message, int bodyOffset) {
        this.message = message;
        this.bodyOffset = bodyOffset;
    }

    public int getVersion() {
        return this.message.shortField(4, 0);
    }

    public BufferTable getHeader() {
        return this.message.tableAt(this.message.fieldOffset(8));
    }

    public BufferTable getMetadata() {
        return getHeader();
    }

    public long getBodyLength() {
        return this.message.longField(10, 0L);
    }

    public int getBodyOffset() {
        return this.bodyOffset;
    }
}
