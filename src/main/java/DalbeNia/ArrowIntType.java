package DalbeNia;

/**
 * Arrow Int: bitWidth (slot 4) and is_signed (slot 6); values are Long.
 */
class ArrowIntType extends ArrowType {
    ArrowIntType(MetadataTable table) throws Exception {
        super(table);
    }

    public ArrowColumn build() throws Exception {
        final int width = readValue(SLOT_4) / 8;
        final boolean signed = readValue(SLOT_6) != 0;
        return new ArrowColumn(2) {
            protected Object read(int index) {
                return number(1, index, width, signed);
            }
        };
    }

    /**
     * The type table's parameter in the slot, or its default when the slot is absent.
     */
    protected int readValue(int slot) throws Exception {
        return slot == SLOT_4 ? this.typeTable.intField(slot, 0) : this.typeTable.byteField(slot, 0);
    }
}
