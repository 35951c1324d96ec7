package DalbeNia;

/**
 * Arrow LargeUtf8: no BigQuery column has this type, so it is not read.
 */
class ArrowLargeUtf8Type extends ArrowType {
    ArrowLargeUtf8Type(MetadataTable table) throws Exception {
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
