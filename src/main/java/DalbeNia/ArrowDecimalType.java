package DalbeNia;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Arrow Decimal: precision (slot 4), scale (slot 6) and bitWidth (slot 8, 128 or 256). A value is
 * a little-endian two's complement integer, given as plain decimal text.
 */
class ArrowDecimalType extends ArrowType {
    ArrowDecimalType(MetadataTable table) throws Exception {
        super(table);
    }

    public ArrowColumn build() throws Exception {
        final int scale = readValue(SLOT_6);
        final int width = readValue(SLOT_8) / 8;
        return new ArrowColumn(2) {
            protected Object read(int index) {
                byte[] bigEndian = new byte[width];
                int pos = start(1) + index * width;
                for (int k = 0; k < width; k++) {
                    bigEndian[k] = this.body[pos + width - 1 - k];
                }
                return new BigDecimal(new BigInteger(bigEndian), scale).toPlainString();
            }
        };
    }

    /**
     * The type table's parameter in the slot, or its default when the slot is absent.
     */
    protected int readValue(int slot) throws Exception {
        return this.typeTable.intField(slot, slot == SLOT_8 ? 128 : 0);
    }
}
