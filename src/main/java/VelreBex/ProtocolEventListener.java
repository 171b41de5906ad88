/*
 * Callback contract for protocol events: status, message, warning, error, login, data, update and
 * close. Data and update events share one signature, carrying raw bytes with type, schema, table
 * and a flag array.
 */
package VelreBex;

public interface ProtocolEventListener
{
    void onStatusEvent(String source, int code, int status, String message);
    
    void onMessageEvent(String source, int code, String message);
    
    void onWarningEvent(String source, int code, int status, String message);
    
    void onErrorEvent(int code, String message);
    
    void onLoginEvent(int code, String server, int port, String user, String database, String application, String host, boolean secure, byte[] data, String language, int size);
    
    void onDataEvent(String name, int code, byte[] data, String type, String schema, String table, boolean[] flags);
    
    void onUpdateEvent(String name, int code, byte[] data, String type, String schema, String table, boolean[] flags);
    
    void onCloseEvent(String source, int code, String message);
}
