package VelreBex;

/** Receives the events of a transfer (through AbstractEventSink) and its log lines. */
interface TransferEventHandler
{
    void onStartTransfer(int direction);
    void onError(int code, String description);
    void onLog(int level, String message, String type);
    void onProgress(int direction, long done, long total, int percent);
    void onSslServerAuthentication(byte[] cert, String a, String b, String c, boolean[] accept);
    void onSslStatus(String message);
    void onEndTransfer(int direction);
    void onTransfer(int direction, long done, int length, byte[] data);
    void log(String source, boolean error, long time, String a, String b);
}
