package DalbeNia;

/**
 * Arrow Binary: validity, 32-bit offsets and bytes; values are byte[].
 */
class ArrowBinaryType extends ArrowType {
    ArrowBinaryType(MetadataTable table) throws Exception {
        super(table);
    }

    public ArrowColumn build() throws Exception {
        return new ArrowColumn(3) {
            protected Object read(int index) {
                return bytes(index);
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
