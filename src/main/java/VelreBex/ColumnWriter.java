/*
 * Declares the column-oriented output calls that a DataWriter must also support: text, messages,
 * names, properties and raw byte data.
 */
package VelreBex;

public interface ColumnWriter extends DataWriter
{
	void writeText(int column, String text);
	
	void writeMessage(int level, String message);

	void writeName(int id, String name);
	
	void writeProperty(String name, String value);

	void writeBytes(int id, long totalSize, int chunkSize, byte[] data);
	
	void writeData(String name, byte[] data);
}
