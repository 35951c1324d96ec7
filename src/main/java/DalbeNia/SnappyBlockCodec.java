package DalbeNia;

import java.io.IOException;
import java.util.Arrays;

import org.xerial.snappy.Snappy;

/**
 * The "snappy" codec: raw snappy data followed by the 4-byte CRC32 of the uncompressed bytes.
 */
public class SnappyBlockCodec extends BlockCodec {

    public SnappyBlockCodec(int position, byte[] buffer, int size) {
        super(position, buffer, size);
    }

    public void decode() throws IOException {
        this.decodedBuffer = Snappy.uncompress(Arrays.copyOfRange(this.originalBuffer, this.position, this.position + this.size - 4));
    }
}
