package DalbeNia;

/**
 * A Schema message header: its fields (slot 6) read as metadata tables of the message's version.
 */
public class ArrowSchema {
    private final int version;
    private final BufferTable schema;

    public ArrowSchema(int version, BufferTable schema) {
        this.version = version;
        this.schema = schema;
    }

    public int getFieldCount() {
        int pos = this.schema.fieldOffset(6);
        return pos == 0 ? 0 : this.schema.vectorLength(pos);
    }

    public MetadataTable getField(int index) throws Exception {
        int start = this.schema.vectorStart(this.schema.fieldOffset(6));
        return new MetadataTable(this.version, this.schema.indirect(start + index * 4), this.schema.buffer);
    }
}
