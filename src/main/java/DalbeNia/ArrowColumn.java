package DalbeNia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The values of one field of a record batch. load takes the field's node and buffers in the
 * batch's pre-order walk, then its children's. Buffer 0 is the validity bitmap of every type
 * that has buffers: a clear bit gives null, an empty bitmap means no nulls. The type classes
 * decode a present value in read.
 */
public class ArrowColumn {
    protected final int bufferCount;
    protected List<ArrowColumn> children = new ArrayList<ArrowColumn>();
    protected byte[] body;
    private RecordBatch batch;
    private int valueCount;
    private int firstBuffer;

    public ArrowColumn(int bufferCount) {
        this.bufferCount = bufferCount;
    }

    public void setChildren(List<MetadataTable> fields) throws Exception {
        for (MetadataTable field : fields) {
            this.children.add(ArrowType.create(field).buildWithChildren());
        }
    }

    void load(RecordBatch batch) {
        this.batch = batch;
        this.body = batch.getBody();
        this.valueCount = batch.nextNode();
        this.firstBuffer = batch.nextBuffers(this.bufferCount);
        for (ArrowColumn child : this.children) {
            child.load(batch);
        }
    }

    public int getValueCount() {
        return this.valueCount;
    }

    public Object getValue(int index) throws Exception {
        if (this.bufferCount > 0 && this.batch.bufferLength(this.firstBuffer) > 0 && !bit(0, index)) {
            return null;
        }
        return read(index);
    }

    /**
     * A type without values (Null) reads null.
     */
    protected Object read(int index) throws Exception {
        return null;
    }

    protected int start(int buffer) {
        return this.batch.bufferStart(this.firstBuffer + buffer);
    }

    protected boolean bit(int buffer, int index) {
        return (this.body[start(buffer) + (index >> 3)] >> (index & 7) & 1) != 0;
    }

    /**
     * The little-endian integer of width bytes at the index'th place of the buffer.
     */
    protected long number(int buffer, int index, int width, boolean signed) {
        int pos = start(buffer) + index * width;
        long value = 0;
        for (int k = width - 1; k >= 0; k--) {
            value = value << 8 | (this.body[pos + k] & 0xFF);
        }
        int shift = 64 - width * 8;
        return signed ? value << shift >> shift : value;
    }

    /**
     * A variable-size value: 32-bit offsets in buffer 1, the bytes in buffer 2.
     */
    protected byte[] bytes(int index) {
        int from = (int)number(1, index, 4, true);
        int to = (int)number(1, index + 1, 4, true);
        return Arrays.copyOfRange(this.body, start(2) + from, start(2) + to);
    }
}
