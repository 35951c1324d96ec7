package DalbeNia;

/**
 * Arrow FixedSizeList: no BigQuery column has this type, so it is not read.
 */
class ArrowFixedSizeListType extends ArrowType {
    ArrowFixedSizeListType(MetadataTable table) throws Exception {
        super(table);
    }

    public ArrowColumn build() throws Exception {
        throw new UnsupportedOperationException("Unsupported ARROW TYPE: " + this.table.readByte());
    }

    /**
     * This type has no parameters.
     */
    protected int readValue(int slot) throws Exception {
        return 0;
    }
}
