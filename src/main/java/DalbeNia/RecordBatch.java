package DalbeNia;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecordBatch message: its FieldNode (length, null count) and Buffer (offset, length) structs,
 * 16 bytes each, are handed out in the order the schema's fields are walked, parents before
 * children. The body follows the metadata in the same byte array.
 */
public class RecordBatch {
    private final BufferTable metadata;
    private final int bodyOffset;
    private final int nodes;
    private final int buffers;
    private int nodeIndex;
    private int bufferIndex;
    private final List<ArrowColumn> columns = new ArrayList<ArrowColumn>();

    public RecordBatch(BufferTable metadata, int bodyOffset, ArrowSchema schema) throws Exception {
        this.metadata = metadata;
        this.bodyOffset = bodyOffset;
        this.nodes = metadata.vectorStart(metadata.fieldOffset(6));
        this.buffers = metadata.vectorStart(metadata.fieldOffset(8));
        for (int i = 0; i < schema.getFieldCount(); i++) {
            ArrowColumn column = ArrowType.create(schema.getField(i)).buildWithChildren();
            column.load(this);
            this.columns.add(column);
        }
    }

    public int getColumnCount() {
        return this.columns.size();
    }

    public ArrowColumn getColumn(int index) {
        return this.columns.get(index);
    }

    byte[] getBody() {
        return this.metadata.buffer;
    }

    /**
     * The value count of the next node.
     */
    int nextNode() {
        return (int)this.metadata.longAt(this.nodes + 16 * this.nodeIndex++);
    }

    /**
     * Takes count buffers and gives the index of the first.
     */
    int nextBuffers(int count) {
        this.bufferIndex += count;
        return this.bufferIndex - count;
    }

    int bufferStart(int index) {
        return this.bodyOffset + (int)this.metadata.longAt(this.buffers + 16 * index);
    }

    int bufferLength(int index) {
        return (int)this.metadata.longAt(this.buffers + 16 * index + 8);
    }
}
