package DalbeNia;

/**
 * Arrow Bool: validity and one bit per value; values are Boolean.
 */
class ArrowBoolType extends ArrowType {
    ArrowBoolType(MetadataTable table) throws Exception {
        super(table);
    }

    public ArrowColumn build() throws Exception {
        return new ArrowColumn(2) {
            protected Object read(int index) {
                return bit(1, index);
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
