package DalbeNia;

import java.nio.charset.StandardCharsets;

/**
 * One table of a little-endian flatbuffer. Positions passed to fieldOffset's results are relative
 * to the table start; stringAt and indirect take absolute positions in the buffer.
 */
public class BufferTable {
    public int position;
    public byte[] buffer;

    public BufferTable(int position, byte[] buffer) {
        this.position = position;
        this.buffer = buffer;
    }

    /**
     * The offset of the field in the given vtable slot (4, 6, 8, ...) from the table start, or 0
     * when the field is absent.
     */
    public int fieldOffset(int slot) {
        int vtable = this.position - intAt(this.position);
        return slot < shortAt(vtable) ? shortAt(vtable + slot) : 0;
    }

    public String stringAt(int absPos) {
        int start = indirect(absPos);
        return new String(this.buffer, start + 4, intAt(start), StandardCharsets.UTF_8);
    }

    public BufferTable tableAt(int relPos) {
        return new BufferTable(indirect(relPos + this.position), this.buffer);
    }

    public int indirect(int absPos) {
        return absPos + intAt(absPos);
    }

    public int vectorLength(int relPos) {
        return intAt(indirect(relPos + this.position));
    }

    /**
     * The absolute position of the vector's first element.
     */
    public int vectorStart(int relPos) {
        return indirect(relPos + this.position) + 4;
    }

    public int intField(int slot, int defaultValue) {
        int pos = fieldOffset(slot);
        return pos == 0 ? defaultValue : intAt(pos + this.position);
    }

    public int shortField(int slot, int defaultValue) {
        int pos = fieldOffset(slot);
        return pos == 0 ? defaultValue : (short)shortAt(pos + this.position);
    }

    public int byteField(int slot, int defaultValue) {
        int pos = fieldOffset(slot);
        return pos == 0 ? defaultValue : this.buffer[pos + this.position];
    }

    public long longField(int slot, long defaultValue) {
        int pos = fieldOffset(slot);
        return pos == 0 ? defaultValue : longAt(pos + this.position);
    }

    public int intAt(int absPos) {
        return (this.buffer[absPos] & 0xFF) | (this.buffer[absPos + 1] & 0xFF) << 8
            | (this.buffer[absPos + 2] & 0xFF) << 16 | (this.buffer[absPos + 3] & 0xFF) << 24;
    }

    public int shortAt(int absPos) {
        return (this.buffer[absPos] & 0xFF) | (this.buffer[absPos + 1] & 0xFF) << 8;
    }

    public long longAt(int absPos) {
        return (intAt(absPos) & 0xFFFFFFFFL) | (long)intAt(absPos + 4) << 32;
    }
}
