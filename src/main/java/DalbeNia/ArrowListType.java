package DalbeNia;

import java.util.ArrayList;
import java.util.List;

/**
 * Arrow List: validity and 32-bit offsets into the one child; values are a List of the child's values.
 */
class ArrowListType extends ArrowType {
    ArrowListType(MetadataTable table) throws Exception {
        super(table);
    }

    public ArrowColumn build() throws Exception {
        return new ArrowColumn(2) {
            protected Object read(int index) throws Exception {
                List<Object> values = new ArrayList<Object>();
                int end = (int)number(1, index + 1, 4, true);
                for (int i = (int)number(1, index, 4, true); i < end; i++) {
                    values.add(this.children.get(0).getValue(i));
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
