/*
 * Receives a run of bytes given as a buffer, start offset and count.
 */
package DalbeNia;

public interface ByteChunkConsumer
{
    void write(byte[] buffer, int offset, int length);
}
