/*
 * Reads little-endian floats and doubles out of a byte array at an absolute offset.
 */
package DalbeNia;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Little-endian IEEE 754 numbers, as Avro writes them.
 */
public class NumberCodec {

    /**
     * Throws IndexOutOfBoundsException unless four bytes remain from position.
     */
    public static float floatAt(byte[] buffer, int position) {
        return ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).getFloat(position);
    }

    public static double doubleAt(byte[] buffer, int position) {
        return ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).getDouble(position);
    }
}
