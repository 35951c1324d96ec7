package DalbeNia;

import java.io.IOException;

/**
 * Uncompresses one block of an Avro container file: the size bytes at position in buffer.
 */
public abstract class BlockCodec {
    public byte[] decodedBuffer;
    public final byte[] originalBuffer;
    public final int position;
    protected final int size;

    protected BlockCodec(int position, byte[] buffer, int size) {
        this.position = position;
        this.originalBuffer = buffer;
        this.size = size;
    }

    public abstract void decode() throws IOException;
}
