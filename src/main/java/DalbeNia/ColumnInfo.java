/*
 * Holds one column's description: offsets, size, flags, count, limit and mode as numbers, plus six
 * text values kept in TextBuffers that the object owns. The constructor allocates the buffers and
 * then calls reset, which zeroes every number and empties every buffer. Setters write into the
 * existing buffers instead of replacing them, and copyFrom uses those setters to copy each
 * property from another instance.
 */
package DalbeNia;

public class ColumnInfo implements Cloneable {
    private int count;
    private long limit;
    private TextBuffer extraBuf;
    public void reset() {
        startOffset = 0;
        endOffset = 0;
        size = 0;
        flags = 0;
        count = 0;
        limit = 0;
        mode = 0;
        
        nameBuf.clear();
        typeBuf.clear();
        formatBuf.clear();
        stateBuf.clear();
        valueBuf.clear();
        extraBuf.clear();
    }
    
    public long getStartOffset() {
        return startOffset;
    }

    public void setStartOffset(long startOffset) {
        this.startOffset = startOffset;
    }

    public long getEndOffset() {
        return endOffset;
    }

    public void setEndOffset(long endOffset) {
        this.endOffset = endOffset;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getName() {
        return nameBuf.value();
    }

    public void setName(String name) {
        nameBuf.assign(name);
    }

    public long getFlags() {
        return flags;
    }

    public void setFlags(long flags) {
        this.flags = flags;
    }

    public String getType() {
        return typeBuf.value();
    }

    public void setType(String type) {
        typeBuf.assign(type);
    }

    public String getFormat() {
        return formatBuf.value();
    }

    public void setFormat(String format) {
        formatBuf.assign(format);
    }

    public String getState() {
        return stateBuf.value();
    }

    public void setState(String state) {
        stateBuf.assign(state);
    }
    
    void appendState(final String str) {
        // Acts only when a type is set. Then state becomes str followed by the type; for example,
        // str "col_" with type "INT" gives "col_INT". With an empty type, the old state is kept.
        if (this.typeBuf.length() == 0)
            return;

    	this.stateBuf.assign(str);
       	this.stateBuf.append(this.typeBuf.value());
    }
    
    public String getValue() {
        return valueBuf.value();
    }

    public void setValue(String value) {
        valueBuf.assign(value);
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getLimit() {
        return limit;
    }

    public void setLimit(long limit) {
        this.limit = limit;
    }

    public String getExtra() {
        return extraBuf.value();
    }

    public void setExtra(String extra) {
        extraBuf.assign(extra);
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
   
    /**
     * Unlike clone, the target keeps its own buffers and receives the source's values through the
     * setters. All thirteen properties are copied.
     */
    public void copyFrom(ColumnInfo source)
    {
        setStartOffset(source.getStartOffset());
        setEndOffset(source.getEndOffset());
        setSize(source.getSize());
        setName(source.getName());
        setFlags(source.getFlags());
        setType(source.getType());
        setFormat(source.getFormat());
        setState(source.getState());
        setValue(source.getValue());
        setCount(source.getCount());
        setLimit(source.getLimit());
        setExtra(source.getExtra());
        setMode(source.getMode());
    }
    
    public ColumnInfo() {
        this.nameBuf = new TextBuffer();
        this.typeBuf = new TextBuffer();
        this.formatBuf = new TextBuffer();
        this.stateBuf = new TextBuffer();
        this.valueBuf = new TextBuffer();
        this.extraBuf = new TextBuffer();
        
        // Must follow the buffer allocation, since reset calls clear on each buffer and would fail
        // on a null field.
        this.reset();
    }
    
    private long startOffset;
    private long endOffset;
    private long size;
    private TextBuffer nameBuf;
    private long flags;
    private TextBuffer typeBuf;
    private TextBuffer formatBuf;
    private TextBuffer stateBuf;
    private TextBuffer valueBuf;
    private int mode;
}
