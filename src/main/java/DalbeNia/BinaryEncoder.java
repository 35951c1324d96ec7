package DalbeNia;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Avro decimals: a big-endian two's complement integer scaled by a fixed number of digits.
 */
public class BinaryEncoder {

    /**
     * The plain decimal text, without an exponent.
     */
    public static String encode(byte[] value, int scale) {
        return new BigDecimal(new BigInteger(value), scale).toPlainString();
    }
}
