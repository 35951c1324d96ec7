/*
 * Wraps an input stream with a read-ahead buffer of at least 4096 bytes and lets callers push
 * bytes back in front of the unread data. Reads drain buffer[position..count) first and call
 * fill() only when it is empty. unread() rebuilds the buffer so the pushed bytes come out next.
 * close() closes the wrapped source.
 */
package DalbeNia;

import java.io.IOException;
import java.io.InputStream;

class BufferedReadStream extends InputStream {

    private byte[] buffer;
    private int position;
    private int count;
    private InputStream source;
    
    
    public BufferedReadStream(InputStream source) {
        this.buffer = new byte[4096];
        this.position = 0;
        this.count = 0;
        this.source = source;
    }

    @Override
    public int available() throws IOException {
        // Counts unread buffered bytes plus whatever the source reports, clamped so the result is
        // never negative.
        int available = this.count - this.position + this.source.available();
        return available > 0 ? available : 0;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int bytesRead = 0;
        // Keeps refilling until len bytes are copied or the source ends, so one call can span
        // several source reads. At end of stream it returns the count copied so far, or -1 if
        // nothing was copied.
        while (bytesRead < len) {
            if (this.position >= this.count) {
                fill();
                if (this.count == 0) {
                    return bytesRead == 0 ? -1 : bytesRead;
                }
            }
            int numToCopy = len - bytesRead;
            // Copies at most what is still buffered: with 100 bytes buffered and len 300, it
            // copies 100, then refills for the rest.
            if (this.count - this.position < numToCopy) {
                numToCopy = this.count - this.position;
            }
            System.arraycopy(this.buffer, this.position, b, off, numToCopy);
            this.position += numToCopy;
            off += numToCopy;
            bytesRead += numToCopy;
        }
        return bytesRead;
    }

    @Override
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    @Override
    public int read() throws IOException {
        if (this.position >= this.count) {
            fill();
            if (this.count == 0) {
                return -1;
            }
        }
        // Masking with 255 turns a stored byte of -1 into 255, so only true end of stream returns
        // -1.
        return this.buffer[this.position++] & 255;
    }

    @Override
    public void close() throws IOException {
        this.source.close();
    }

    /**
     * Puts the given bytes in front of the buffered data that has not been read yet.
     */
    public void unread(byte[] newBuffer) {
        // Example: 10 pushed bytes and 5 unread give size 15, a 4096-byte array and count 15. The
        // floor of 4096 keeps fill(), which always asks for 4096 bytes, within bounds.
        int size = newBuffer.length + this.count - this.position;
        byte[] temp = new byte[size > 4096 ? size : 4096];
        System.arraycopy(newBuffer, 0, temp, 0, newBuffer.length);
        System.arraycopy(this.buffer, this.position, temp, newBuffer.length, this.count - this.position);
        this.buffer = temp;
        this.position = 0;
        this.count = size;
    }

    private void fill() throws IOException {
        this.count = 0;
        this.position = 0;
        // A -1 from the source becomes count 0, which every reader treats as end of stream.
        this.count = this.source.read(this.buffer, this.position, 4096);
        if (this.count < 0) {
            this.count = 0;
        }
    }
}
