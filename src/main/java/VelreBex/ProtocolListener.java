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
    
}
