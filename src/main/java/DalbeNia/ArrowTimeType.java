package DalbeNia;

/**
 * Arrow Time: unit (slot 4, SECOND 0 to NANOSECOND 3) and bitWidth (slot 6, 32 or 64); values
 * are Long microseconds since midnight.
 */
class ArrowTimeType extends ArrowType {
    ArrowTimeType(MetadataTable table) throws Exception {
        super(table);
    }

    public ArrowColumn build() throws Exception {
        final int unit = readValue(SLOT_4);
        final int width = readValue(SLOT_6) / 8;
        return new ArrowColumn(2) {
            protected Object read(int index) {
                return toMicros(number(1, index, width, true), unit);
            }
        };
    }

    /**
     * The type table's parameter in the slot, or its default when the slot is absent.
     */
    protected int readValue(int slot) throws Exception {
        return slot == SLOT_4 ? this.typeTable.shortField(slot, 1) : this.typeTable.intField(slot, 32);
    }

    static long toMicros(long value, int unit) {
        switch (unit) {
            case 0: return value * 1000000L;
            case 1: return value * 1000L;
            case 3: return value / 1000L;
            default: return value;
        }
    }
}
