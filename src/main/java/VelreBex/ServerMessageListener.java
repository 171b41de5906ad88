package VelreBex;

/**
 * Callbacks for messages received from the server.
 */
public interface ServerMessageListener extends ProtocolListener2 {

    void onMessage(int number, String text);

    void onError(int number, String text);

    void onDone(int status);

    void onWarning(int number, String text);

    void onParam(String name, String value);

    void onReturnStatus(int signature);

    void onRowData(int defIx, long totalLen, int endNum, byte[] content);

    void onBinary(String binaryID, byte[] content);

    void onUpdate(String paramID, String table, String column, byte[] data);

}
