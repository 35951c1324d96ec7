package DalbeNia;

import java.util.ArrayList;
import java.util.List;

/**
 * Arrow Struct_: validity only; a value is the List of its members' values, in field order.
 */
class ArrowStructType extends ArrowType {
    ArrowStructType(MetadataTable table) throws Exception {
        super(table);
    }

    public ArrowColumn build() throws Exception {
        return new ArrowColumn(1) {
            protected Object read(int index) throws Exception {
                List<Object> values = new ArrayList<Object>();
                for (ArrowColumn child : this.children) {
                    values.add(child.getValue(index));
                }
                return values;
            }
        };
    }

    /**
     * This type has no parameters.
     */
    protected int readValue(int slot) throws Exception {
        return 0;
    }
}
