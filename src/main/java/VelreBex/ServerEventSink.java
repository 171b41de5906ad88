/*
 * Extends EventSink with callbacks for server output: name-value pairs, binary and text values,
 * coded messages, info and warnings, column descriptors, counts, positioned data packets and
 * column lists. Each is a void notification, and the interface sets no order among them.
 */
package VelreBex;

public interface ServerEventSink extends EventSink
{
    void onNameValue(final String name, final String value);
    
    void onBinaryValue(final String name, final String type, final String value, final byte[] data);
    
    void onTextValues(final String name, final String type, final String value, final String extra);
    
    void onCodeMessage(final int code, final String message);
    
    void onCodeInfo(final int code, final String message);
    
    void onCode(final int code);
    
    void onCodeWarning(final int code, final String message);
    
    void onNamePair(final String name, final String value);
    
    void onDescriptor(final String name, final String type, final String schema, final String table, final String column, final boolean flag);
    
    void onCount(final int count);
    
    void onPacket(final int code, final long position, final int length, final byte[] data);
    
    void onColumns(final String name, final String[] columns, final String table, final boolean[] flags);
}
