/*
 * Declares the output calls for result data: keyed values, entries carrying an expression flag and
 * line, codes, text, messages, flags and byte data.
 */
package VelreBex;

public interface ResultSink extends DataWriter
{
	void writeValue(String key, int line, String name);

	void writeEntry(String name, String value, boolean isExpression, long line, String exception);

	void writeCode(int code);
	
	void writeText(int value, String key);
	
	void writeMessage(int value, String message);
	
	void writeFlag(int value);
	
	void writeBytes(int value, long fsize, int rsize, byte[] bytes);
	
	void writeData(String key, byte[] bytes);
}
