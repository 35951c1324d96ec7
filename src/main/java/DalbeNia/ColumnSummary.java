/*
 * Keeps a column's id, label, alias, index and count. reset sets id and index to -1 and count to
 * 0, and empties both text buffers. Count has no setter, so it stays 0.
 */
package DalbeNia;

public class ColumnSummary implements Cloneable {
    private TextBuffer label;
    private int index;
    private TextBuffer alias;
    private long count;
    public void reset() {
        this.id = -1L;
        this.index = -1;
        this.count = 0L;
        
        this.label.clear();
        this.alias.clear();
    }
    
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLabel() {
        return label.value();
    }

    public void setLabel(String label) {
        this.label.assign(label);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getAlias() {
        return alias.value();
    }

    public void setAlias(String alias) {
        this.alias.assign(alias);
    }

    public long getCount() {
        return count;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Shallow Object.clone, so the copy shares the label and alias buffers with the original.
        return super.clone();
    }

    public ColumnSummary() {
        this.label = new TextBuffer();
        this.alias = new TextBuffer();
        
        // Runs after both buffers exist, because reset clears them.
        this.reset();
    }

    private long id;
}
