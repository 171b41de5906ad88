package VelreBex;

/** The events of a ForwardingComponent. */
public interface ForwardingComponentEvents
{
    void fireCommandResponse(String a, String b, String c, int d, String e);
    void fireError(int code, String description);
    void fireConnectionStatus(String event, int code, String description);
    void fireConnected(int code, String description);
    void fireDisconnected(int code, String description);
    void fireMessageData(int a, String b, int c, String d, String e, byte[] data);
    void fireMessageHeader(String a, String b, String c);
    void fireLog(int level, String message, String type);
    void fireStartTransfer(int a, String b, int c, String d);
    void fireEndTransfer(int a, String b, int c, String d);
    void fireRedirect(int a, String b, int c, String d, boolean[] accept);
    void fireReady(int code, String description);
    void fireTimeout(int code, String description);
    void fireSslServerAuthentication(byte[] cert, String a, String b, String c, boolean[] accept);
    void fireSslStatus(String message);
    void fireMessageInfo(String a, String b, String c, String d, String e);
}
