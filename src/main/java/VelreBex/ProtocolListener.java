/*
 * Callbacks an implementer provides to receive error codes with messages, raw byte data, server
 * and collation details, and column descriptions.
 */
package VelreBex;

public interface ProtocolListener {

    void onError (int code, String message);

    void onData (byte[] data);
    
    void onServerInfo (int status, 
        String serverName, 
        int serverVersion, 
        String databaseProduct,
        String clientName,
        String collationName, 
        int collationId);
    

    /**
     * Called with the details of a column.
     */
    void onRow(int cidx, String name, int dt, String len, String fmt, String nm, int flags);
}
