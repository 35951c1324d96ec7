package DalbeNia;

/**
 * Arrow Null: no buffers, every value null.
 */
class ArrowNullType extends ArrowType {
    ArrowNullType(MetadataTable table) throws Exception {
        super(table);
    }

    public ArrowColumn build() throws Exception {
        return new ArrowColumn(0);
    }

    /**
     * This type has no parameters.
     */
    protected int readValue(int slot) throws Exception {
        return 0;
    }
}
