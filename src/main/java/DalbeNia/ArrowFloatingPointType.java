package DalbeNia;

/**
 * Arrow FloatingPoint: precision (slot 4) HALF 0, SINGLE 1 (Float) or DOUBLE 2 (Double).
 */
class ArrowFloatingPointType extends ArrowType {
    ArrowFloatingPointType(MetadataTable table) throws Exception {
        super(table);
    }

    public ArrowColumn build() throws Exception {
        final int precision = readValue(SLOT_4);
        if (precision == 0) {
            throw new UnsupportedOperationException("Unsupported ARROW floating point precision: HALF");
        }
        return new ArrowColumn(2) {
            protected Object read(int index) {
                if (precision == 1) {
                    return Float.intBitsToFloat((int)number(1, index, 4, true));
                }
                return Double.longBitsToDouble(number(1, index, 8, true));
            }
        };
    }

    /**
     * The type table's parameter in the slot, or its default when the slot is absent.
     */
    protected int readValue(int slot) throws Exception {
        return this.typeTable.shortField(slot, 0);
    }
}
