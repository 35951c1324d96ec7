/*
 * Declares the writes a row sink must accept: single indexed values, named, typed, described,
 * keyed and optional entries, lists, arrays, file entries, blobs with flag arrays, labels, and a
 * full entry combining these fields. Only the signatures are fixed here, and implementations
 * choose the output format.
 */
package DalbeNia;

public interface RowWriter
{
    void writeEntry(int index, String value);
    void writeNamedEntry(String name, int index, String value);
    void writeFileEntry(String name, String value, boolean enabled, long length, String type, boolean complete);
    void writeSimpleEntry(int index, String value);
    void writeTypedEntry(int index, String value, String type);
    void writeDescribedEntry(int index, String value, String type, String description);
    void writeKeyedEntry(int index, String key, String value);
    void writeList(String[] values);
    void writeArrayEntry(String name, String value, String type, String[] items, boolean enabled);
    void writeBlobEntry(byte[] data, String name, String value, String type, String format, String description, boolean[] flags);
    void writeLabel(String label);
    void writeOptionalEntry(int index, String value, String type);
    void writeFullEntry(int index, String name, String value, long length, int count, byte[] data, boolean[] flags);
}
