/*
 * Selects a column type from metadata and builds its column. create reads a signed type id byte
 * from a MetadataTable and passes that same table to the matching subclass constructor. The base
 * constructor then reads the nested type table into typeTable. A subclass turns this into a column
 * through build, and buildWithChildren adds the child tables found in the table's vector. All
 * reads go through one shared MetadataTable in that order, so create reads the id before any
 * subclass touches the table. The trailing protected constants are plain integers that subclasses
 * can use.
 */
package DalbeNia;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class of the Arrow types. It also holds the type id constants.
 */
public abstract class ArrowType {    
    /**
     * Source table for this type. It may be null, and then typeTable stays null and
     * buildWithChildren adds no children.
     */
    protected MetadataTable table;
    /**
     * Nested table read once by the constructor. It is null when table is null or when the table
     * field is absent, because readTable returns null for a zero field offset.
     */
    protected BufferTable typeTable;
    
    /**
     * Runs before any subclass constructor body, so typeTable is already set when a subclass
     * initialises itself.
     */
    protected ArrowType(MetadataTable table) throws Exception {
        this.table = table;
        // This guard lets a type be built without metadata; calling readTable on a null table
        // would throw a NullPointerException.
        if (table != null) {
            this.typeTable = this.table.readTable();
        }
    }
    
    /**
     * Each subclass implements this. buildWithChildren calls setChildren on the result, so it must
     * not return null whenever child entries exist.
     */
    public abstract ArrowColumn build() throws Exception;
    
    /**
     * Builds the column first, then attaches the raw child MetadataTables from the table's vector
     * field, not built child columns. With a vector of 3 entries, the children list holds the
     * tables at entries 0, 1 and 2 in that order.
     */
    protected ArrowColumn buildWithChildren() throws Exception {
        ArrowColumn column = build();
        if (this.table != null) {
            int count = table.readInt();
            // readInt returns 0 when the vector field is absent. So setChildren runs only when at
            // least one child exists, and otherwise the column keeps whatever build gave it.
            if (count > 0) {
                // A fresh list is made on each call, so each built column gets its own list.
                List<MetadataTable> children = new ArrayList<MetadataTable>();
                for (int i = 0; i < count; i++) {
                    // readTableElement reads the entry at index*4 bytes past the vector start, so
                    // index 1 reads 4 bytes in. The loop stays below count, which is the vector
                    // length.
                    children.add(table.readTableElement(i));
                }
                column.setChildren(children);
            }
        }
        
        return column;
    }
    
    protected abstract int readValue(int index) throws Exception;
    
    /**
     * readByte returns 0 when the type field is absent, and no case handles 0, so such a table
     * throws. Every case either assigns a new subclass or throws, so the returned type is never
     * null.
     */
    public static ArrowType create(MetadataTable table) throws Exception {
        ArrowType type = null;            
        byte typeId = table.readByte();

        switch (typeId) {       
            case ArrowType.TYPE_BOOL:                
                type = new ArrowBoolType(table);
                break;
            case ArrowType.TYPE_BINARY:                
                type = new ArrowBinaryType(table);
                break;
            case ArrowType.TYPE_UNION:                
                type = new ArrowUnionType(table);
                break;
            case ArrowType.TYPE_DATE:                
                type = new ArrowDateType(table);
                break;
            case ArrowType.TYPE_FIXED_SIZE_LIST:                
                type = new ArrowFixedSizeListType(table);
                break;
            case ArrowType.TYPE_NULL:                
                type = new ArrowNullType(table);
                break;
            case ArrowType.TYPE_LIST:
                type = new ArrowListType(table);
                break;                 
            case ArrowType.TYPE_UTF8:                
                type = new ArrowUtf8Type(table);
                break;
            case ArrowType.TYPE_TIMESTAMP:                
                type = new ArrowTimestampType(table);
                break;
            case ArrowType.TYPE_INT:                
                type = new ArrowIntType(table);
                break;
            case ArrowType.TYPE_STRUCT:                
                type = new ArrowStructType(table);
                break;
            case ArrowType.TYPE_DECIMAL:                
                type = new ArrowDecimalType(table);
                break;
            case ArrowType.TYPE_TIME:                
                type = new ArrowTimeType(table);
                break;
            case ArrowType.TYPE_FLOATING_POINT:                
                type = new ArrowFloatingPointType(table);
                break;
            case ArrowType.TYPE_LARGE_LIST:                
                type = new ArrowLargeListType(table);
                break;
            case ArrowType.TYPE_LARGE_BINARY:
                type = new ArrowLargeBinaryType(table);
                break;
            case ArrowType.TYPE_FIXED_SIZE_BINARY:
                type = new ArrowFixedSizeBinaryType(table);
                break;
            case ArrowType.TYPE_DURATION:
                type = new ArrowDurationType(table);
                break;
            case ArrowType.TYPE_MAP:                
                type = new ArrowMapType(table);
                break;
            case ArrowType.TYPE_INTERVAL:                
                type = new ArrowIntervalType(table);
                break;
            case ArrowType.TYPE_LARGE_UTF8:                
                type = new ArrowLargeUtf8Type(table);
                break;
            // Reached for 0 and for any id outside 1 to 21, including negative bytes. For example,
            // id 22 produces the message "Unsupported ARROW TYPE: 22".
            default:                
                throw new UnsupportedOperationException(
                    "Unsupported ARROW TYPE: " + typeId);
        }
        
        return type;
    }        
    
    /**
     * These ids are compared against the signed byte from readByte. TYPE_NONE has no type class in
     * create.
     */
    public static final byte TYPE_NONE = 0x0; 
    /**
     * The ids run without gaps from 0x1 to 0x15, and create has exactly one case for each. Adding
     * a type therefore needs both a constant here and a case in create.
     */
    public static final byte TYPE_NULL = 0x1;
    public static final byte TYPE_INT = 0x2;
    public static final byte TYPE_FLOATING_POINT = 0x3;
    public static final byte TYPE_BINARY = 0x4;
    public static final byte TYPE_UTF8 = 0x5;
    public static final byte TYPE_BOOL = 0x6;
    public static final byte TYPE_DECIMAL = 0x7;
    public static final byte TYPE_DATE = 0x8;
    public static final byte TYPE_TIME = 0x9;
    public static final byte TYPE_TIMESTAMP = 0xA;
    public static final byte TYPE_INTERVAL = 0xB;
    public static final byte TYPE_LIST = 0xC;
    public static final byte TYPE_STRUCT = 0xD;
    public static final byte TYPE_UNION = 0xE;
    public static final byte TYPE_FIXED_SIZE_BINARY = 0xF;
    public static final byte TYPE_FIXED_SIZE_LIST = 0x10;
    public static final byte TYPE_MAP = 0x11;
    public static final byte TYPE_DURATION = 0x12;
    public static final byte TYPE_LARGE_BINARY = 0x13;
    public static final byte TYPE_LARGE_UTF8 = 0x14;
    public static final byte TYPE_LARGE_LIST = 0x15;

    /**
     * Each SLOT, POSITION, KIND, FLAG and LEVEL constant equals the number in its name, so these
     * blocks only give names to small integer indices.
     */
    protected static final int SLOT_0 = 0;
    protected static final int SLOT_1 = 1;
    protected static final int SLOT_2 = 2;
    protected static final int SLOT_3 = 3;
    protected static final int SLOT_4 = 4;
    protected static final int SLOT_5 = 5;
    protected static final int SLOT_6 = 6;
    protected static final int SLOT_7 = 7;
    protected static final int SLOT_8 = 8;
    protected static final int SLOT_9 = 9;
    protected static final int SLOT_10 = 10;
    protected static final int SLOT_11 = 11;
    protected static final int SLOT_12 = 12;
    protected static final int SLOT_13 = 13;
    protected static final int SLOT_14 = 14;
    protected static final int SLOT_15 = 15;
    protected static final int SLOT_16 = 16;
    protected static final int SLOT_17 = 17;
    protected static final int SLOT_18 = 18;
    protected static final int SLOT_19 = 19;
    protected static final int SLOT_20 = 20;
    protected static final int SLOT_21 = 21;
    protected static final int SLOT_22 = 22;
    
    /**
     * For 0 to 22 these hold the same values as the SLOT block, so a value alone cannot tell a
     * POSITION from a SLOT.
     */
    protected static final int POSITION_0 = 0;
    protected static final int POSITION_1 = 1;
    protected static final int POSITION_2 = 2;
    protected static final int POSITION_3 = 3;
    protected static final int POSITION_4 = 4;
    protected static final int POSITION_5 = 5;
    protected static final int POSITION_6 = 6;
    protected static final int POSITION_7 = 7;
    protected static final int POSITION_8 = 8;
    protected static final int POSITION_9 = 9;
    protected static final int POSITION_10 = 10;
    protected static final int POSITION_11 = 11;
    protected static final int POSITION_12 = 12;
    protected static final int POSITION_13 = 13;
    protected static final int POSITION_14 = 14;
    protected static final int POSITION_15 = 15;
    protected static final int POSITION_16 = 16;
    protected static final int POSITION_17 = 17;
    protected static final int POSITION_18 = 18;
    protected static final int POSITION_19 = 19;
    protected static final int POSITION_20 = 20;
    protected static final int POSITION_21 = 21;
    protected static final int POSITION_22 = 22;
    protected static final int POSITION_23 = 23;
    protected static final int POSITION_24 = 24;
    protected static final int POSITION_25 = 25;
    
    /**
     * KIND_n equals n for each of the 35 entries, so the highest is 34.
     */
    protected static final int KIND_0 = 0;
    protected static final int KIND_1 = 1;
    protected static final int KIND_2 = 2;
    protected static final int KIND_3 = 3;
    protected static final int KIND_4 = 4;
    protected static final int KIND_5 = 5;
    protected static final int KIND_6 = 6;
    protected static final int KIND_7 = 7;
    protected static final int KIND_8 = 8;
    protected static final int KIND_9 = 9;
    protected static final int KIND_10 = 10;
    protected static final int KIND_11 = 11;
    protected static final int KIND_12 = 12;
    protected static final int KIND_13 = 13;
    protected static final int KIND_14 = 14;
    protected static final int KIND_15 = 15;
    protected static final int KIND_16 = 16;
    protected static final int KIND_17 = 17;
    protected static final int KIND_18 = 18;
    protected static final int KIND_19 = 19;
    protected static final int KIND_20 = 20;
    protected static final int KIND_21 = 21;
    protected static final int KIND_22 = 22;
    protected static final int KIND_23 = 23;
    protected static final int KIND_24 = 24;
    protected static final int KIND_25 = 25;
    protected static final int KIND_26 = 26;
    protected static final int KIND_27 = 27;
    protected static final int KIND_28 = 28;
    protected static final int KIND_29 = 29;
    protected static final int KIND_30 = 30;
    protected static final int KIND_31 = 31;
    protected static final int KIND_32 = 32;
    protected static final int KIND_33 = 33;
    protected static final int KIND_34 = 34;
    
    /**
     * These are consecutive indices from 0 to 37, not bit masks. FLAG_3 is 3, not 8, so combining
     * them with bitwise OR gives a different index rather than a set of flags.
     */
    protected static final int FLAG_0 = 0;
    protected static final int FLAG_1 = 1;
    protected static final int FLAG_2 = 2;
    protected static final int FLAG_3 = 3;
    protected static final int FLAG_4 = 4;
    protected static final int FLAG_5 = 5;
    protected static final int FLAG_6 = 6;
    protected static final int FLAG_7 = 7;
    protected static final int FLAG_8 = 8;
    protected static final int FLAG_9 = 9;
    protected static final int FLAG_10 = 10;
    protected static final int FLAG_11 = 11;
    protected static final int FLAG_12 = 12;
    protected static final int FLAG_13 = 13;
    protected static final int FLAG_14 = 14;
    protected static final int FLAG_15 = 15;
    protected static final int FLAG_16 = 16;
    protected static final int FLAG_17 = 17;
    protected static final int FLAG_18 = 18;
    protected static final int FLAG_19 = 19;
    protected static final int FLAG_20 = 20;
    protected static final int FLAG_21 = 21;
    protected static final int FLAG_22 = 22;
    protected static final int FLAG_23 = 23;
    protected static final int FLAG_24 = 24;
    protected static final int FLAG_25 = 25;
    protected static final int FLAG_26 = 26;
    protected static final int FLAG_27 = 27;
    protected static final int FLAG_28 = 28;
    protected static final int FLAG_29 = 29;
    protected static final int FLAG_30 = 30;
    protected static final int FLAG_31 = 31;
    protected static final int FLAG_32 = 32;
    protected static final int FLAG_33 = 33;
    protected static final int FLAG_34 = 34;
    protected static final int FLAG_35 = 35;
    protected static final int FLAG_36 = 36;
    protected static final int FLAG_37 = 37;

    /**
     * There are 42 constants here, one for each value from 0 to 41, the longest of these blocks.
     */
    protected static final int LEVEL_0 = 0;
    protected static final int LEVEL_1 = 1;
    protected static final int LEVEL_2 = 2;
    protected static final int LEVEL_3 = 3;
    protected static final int LEVEL_4 = 4;  
    protected static final int LEVEL_5 = 5;
    protected static final int LEVEL_6 = 6;
    protected static final int LEVEL_7 = 7;
    protected static final int LEVEL_8 = 8;
    protected static final int LEVEL_9 = 9;
    protected static final int LEVEL_10 = 10;
    protected static final int LEVEL_11 = 11;
    protected static final int LEVEL_12 = 12;
    protected static final int LEVEL_13 = 13;
    protected static final int LEVEL_14 = 14;
    protected static final int LEVEL_15 = 15;
    protected static final int LEVEL_16 = 16;
    protected static final int LEVEL_17 = 17;
    protected static final int LEVEL_18 = 18;
    protected static final int LEVEL_19 = 19;
    protected static final int LEVEL_20 = 20;
    protected static final int LEVEL_21 = 21;
    protected static final int LEVEL_22 = 22;
    protected static final int LEVEL_23 = 23;
    protected static final int LEVEL_24 = 24;
    protected static final int LEVEL_25 = 25;
    protected static final int LEVEL_26 = 26;
    protected static final int LEVEL_27 = 27;
    protected static final int LEVEL_28 = 28;
    protected static final int LEVEL_29 = 29;
    protected static final int LEVEL_30 = 30;
    protected static final int LEVEL_31 = 31;
    protected static final int LEVEL_32 = 32;
    protected static final int LEVEL_33 = 33;
    protected static final int LEVEL_34 = 34;
    protected static final int LEVEL_35 = 35;
    protected static final int LEVEL_36 = 36;
    protected static final int LEVEL_37 = 37;
    protected static final int LEVEL_38 = 38;
    protected static final int LEVEL_39 = 39;
    protected static final int LEVEL_40 = 40;
    protected static final int LEVEL_41 = 41;  
    
    /**
     * The widths hold 1, 2, 4 and 8. The _SECOND, _THIRD and _FOURTH names repeat 4 or 8, so any
     * comparison by value treats them as equal to WIDTH_4 or WIDTH_8.
     */
    protected static final int WIDTH_1 = 0x1;
    protected static final int WIDTH_2 = 0x2;
    protected static final int WIDTH_4 = 0x4;
    protected static final int WIDTH_4_SECOND = 0x4;
    protected static final int WIDTH_8 = 0x8;
    protected static final int WIDTH_8_SECOND = 0x8;
    protected static final int WIDTH_4_THIRD = 0x4;
    protected static final int WIDTH_4_FOURTH = 0x4;
}
