package DalbeNia;

/**
 * Arrow Timestamp: unit (slot 4) and an optional timezone (slot 6); values are Long microseconds
 * since 1970-01-01.
 */
class ArrowTimestampType extends ArrowType {
    ArrowTimestampType(MetadataTable table) throws Exception {
        super(table);
    }

    public ArrowColumn build() throws Exception {
        final int unit = readValue(SLOT_4);
        return new ArrowColumn(2) {
            protected Object read(int index) {
                return ArrowTimeType.toMicros(number(1, index, 8, true), unit);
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
