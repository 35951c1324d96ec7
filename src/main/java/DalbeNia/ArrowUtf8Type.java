package DalbeNia;

import java.nio.charset.StandardCharsets;

/**
 * Arrow Utf8: validity, 32-bit offsets and UTF-8 bytes; values are String.
 */
class ArrowUtf8Type extends ArrowType {
    ArrowUtf8Type(MetadataTable table) throws Exception {
        super(table);
    }

    public ArrowColumn build() throws Exception {
        return new ArrowColumn(3) {
            protected Object read(int index) {
                return new String(bytes(index), StandardCharsets.UTF_8);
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
