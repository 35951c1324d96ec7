/*
 * Reads typed fields from a table inside a shared byte buffer. Each reader asks fieldOffset for a
 * fixed slot, and an offset of 0 means the field is absent, which gives null, false or 0. Vector
 * readers take a length from a slot and reach element i through the 4-byte entry at index*4 past
 * the vector start. The version decides which slot holds struct elements and whether the record
 * readers may be used.
 */
package DalbeNia;

public class MetadataTable extends BufferTable {
    private int version;
    private static final int STRING_OFFSET = 4;
    private static final int BOOL_OFFSET = 6;
    private static final int BYTE_OFFSET = 8;
    private static final int TABLE_OFFSET = 10;
    private static final int STRUCT_OFFSET = 12;
    private static final int VECTOR_OFFSET = 14;
    /**
     * VECTOR_SIZE_OFFSET and ELEMENT_OFFSET share slot 16, the same slot that readCount and
     * readRecordAt name as a literal. EXTRA_OFFSET replaces it when the version is 2.
     */
    private static final int VECTOR_SIZE_OFFSET = 16;
    private static final int ELEMENT_OFFSET = 16;
    private static final int EXTRA_OFFSET = 18;
    
    public MetadataTable(int version, int position, final byte[] buffer) throws Exception {
        super(position, buffer);
        this.version = version;
    }

    public int getVersion() {
        return this.version;
    }

    public String readString() throws Exception {
        String result = null;
        final int pos = this.fieldOffset(STRING_OFFSET);
        if (pos != 0) {
            result = this.stringAt(pos + this.position);
        }
        return result;
    }

    /**
     * A present field with any nonzero byte reads as true.
     */
    public boolean readBoolean() throws Exception {
        final int pos = this.fieldOffset(BOOL_OFFSET);
        return pos != 0 && this.buffer[pos + this.position] != 0;
    }

    public byte readByte() throws Exception {
        final int pos = this.fieldOffset(BYTE_OFFSET);
        return (pos != 0) ? this.buffer[pos + this.position] : (byte) 0;
    }

    public BufferTable readTable() throws Exception {
        BufferTable result = null;
        final int pos = this.fieldOffset(TABLE_OFFSET);
        if (pos != 0) {
            result = this.tableAt(pos);
        }
        return result;
    }

    public MetadataStruct readStruct() throws Exception {
        MetadataStruct result = null;
        final int pos = this.fieldOffset(STRUCT_OFFSET);
        if (pos == 0) {
            return null;
        }
        result = new MetadataStruct();
        result.init(this.indirect(pos + this.position), this.buffer);
        return result;
    }

    public int readInt() throws Exception {
        int result = 0;
        final int pos = this.fieldOffset(VECTOR_OFFSET);
        if (pos != 0) {
            result = this.vectorLength(pos);
        }
        return result;
    }

    /**
     * index must be below readInt(). For index 2, the entry read is 8 bytes past the vector start,
     * and the child table shares this buffer and version.
     */
    public MetadataTable readTableElement(final int index) throws Exception {
        final int pos = this.fieldOffset(VECTOR_OFFSET);
        if (pos == 0) {
            return null;
        }
        return new MetadataTable(this.version, this.indirect(this.vectorStart(pos) + index * 4), this.buffer);
    }

    public int readVectorSize() throws Exception {
        int result = 0;
        int pos = 0;
        // Version 2 reads slot 18 and every other version reads slot 16. readStructElement makes
        // the same choice, so the two must stay in step.
        if (this.version == 2) {
            pos = this.fieldOffset(EXTRA_OFFSET);
        }
        else {
            pos = this.fieldOffset(VECTOR_SIZE_OFFSET);
        }
        if (pos != 0) {
            result = this.vectorLength(pos);
        }
        return result;
    }

    public MetadataStructElement readStructElement(final int index) throws Exception {
        int pos = 0;
        if (this.version == 2) {
            pos = this.fieldOffset(EXTRA_OFFSET);
        }
        else {
            pos = this.fieldOffset(ELEMENT_OFFSET);
        }
        if (pos == 0) {
            return null;
        }
        final MetadataStructElement struct = new MetadataStructElement();
        struct.init(this.indirect(this.vectorStart(pos) + index * 4), this.buffer);
        return struct;
    }

    public int readCount() throws Exception {
        int result = 0;
        int pos = 0;
        // Only version 2 is accepted. The message shows the version plus one, so version 1 reports
        // V2.
        if (this.version != 2) {
            throw new MetadataVersionException("Unsupported method with metadata version V" + (this.version + 1));
        }
        pos = this.fieldOffset(16);
        if (pos != 0) {
            result = this.vectorLength(pos);
        }
        return result;
    }

    /**
     * Records come from slot 16, the same vector that readCount measures, so index must be below
     * readCount().
     */
    public MetadataRecord readRecordAt(final int index) throws Exception {
        if (this.version != 2) {
            throw new MetadataVersionException("Unsupported method with metadata version V" + (this.version + 1));
        }
        final int pos = this.fieldOffset(16);
        final MetadataRecord field = new MetadataRecord();
        field.init(this.indirect(this.vectorStart(pos) + index * 4), this.buffer);
        return field;
    }
}
