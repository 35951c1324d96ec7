/*
 * Inflates one raw deflate block into decodedBuffer, reading size bytes from position in the
 * buffer that BlockCodec holds.
 */
package DalbeNia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * The "deflate" codec: raw deflate data (RFC 1951), no zlib header.
 */
public class DeflateBlockCodec extends BlockCodec {

    public DeflateBlockCodec(int position, byte[] buffer, int size) {
        super(position, buffer, size);
    }

    public void decode() throws IOException {
        // With true, the Inflater expects no zlib header or checksum.
        Inflater inflater = new Inflater(true);
        inflater.setInput(this.originalBuffer, this.position, this.size);
        ByteArrayOutputStream out = new ByteArrayOutputStream(this.size * 4);
        byte[] chunk = new byte[8192];
        try {
            // Stops at the end of the deflate stream, or when input runs out, so a cut-off block
            // keeps what was inflated so far.
            while (!inflater.finished() && !inflater.needsInput()) {
                out.write(chunk, 0, inflater.inflate(chunk));
            }
        } catch (DataFormatException e) {
            throw new IOException("Invalid deflate block", e);
        } finally {
            // Frees the Inflater's native memory, even on error.
            inflater.end();
        }
        this.decodedBuffer = out.toByteArray();
    }
}
