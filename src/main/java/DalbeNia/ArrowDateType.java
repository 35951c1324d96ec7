package DalbeNia;

/**
 * Arrow Date: unit (slot 4) DAY 0 (32-bit days) or MILLISECOND 1 (64-bit); values are Integer days since 1970-01-01.
 */
class ArrowDateType extends ArrowType {
    ArrowDateType(MetadataTable table) throws Exception {
        super(table);
    }

    public ArrowColumn build() throws Exception {
        final int unit = readValue(SLOT_4);
        return new ArrowColumn(2) {
            protected Object read(int index) {
                if (unit == 0) {
                    return (int)number(1, index, 4, true);
                }
                return (int)Math.floorDiv(number(1, index, 8, true), 86400000L);
            }
        };
    }

    /**
     * The type table's parameter in the slot, or its default when the slot is absent.
     */
    protected int readValue(int slot) throws Exception {
        return this.typeTable.shortField(slot, 1);
    }
}
