/*
 * Interface for writing named fields into an archive. Most methods take a field name, and several
 * also take an index. The values written are strings, flag arrays, byte data, encrypted entries or
 * whole objects.
 */
package DalbeNia;

public interface ArchiveWriter {
   void writeTaggedText(String name, int index, String value);

   void writeTaggedValue(String name, int index, String value);

   void writeTaggedLabel(String name, int index, String value);

   void writeEncryptedEntry(String name, byte[] data, String text1, String text2, String text3, boolean[] flags);

   void writeFlags(String name, int index, boolean[] flags);

   void writeBytes(String name, byte[] data);

   void writeByteRange(String name, byte[] data, int offset, int length);

   void writeTaggedPair(String name, int index, String first, String second);

   void writeObject(Object value, String name);
}
