/*
 * Declares sink methods for indexed values, byte values with their settings, plain text and
 * records.
 */
package DalbeNia;

public interface ValueWriter
{
	void writeIndexed(int index, String value);

	void writeBytes(byte[] value, String ncharsets, String charset, String fixedCount, boolean[] isReadOnly);
	
	void writeText(String value);
	
	void writeRecord(String value, String attrName, String replacement, String attrType, boolean ensure);
}
