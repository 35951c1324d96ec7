package DalbeNia;

/**
 * A flatbuffer table that MetadataTable reads out of one of its slots; init points it at its
 * place in the buffer.
 */
public class MetadataStruct extends BufferTable {
    public MetadataStruct() {
        super(0, null);
    }

    public void init(int position, byte[] buffer) {
        this.position = position;
        this.buffer = buffer;
    }
}
