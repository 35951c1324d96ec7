package DalbeNia;

/**
 * Arrow Union: no BigQuery column has this type, so it is not read.
 */
class ArrowUnionType extends ArrowType {
    ArrowUnionType(MetadataTable table) throws Exception {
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
