package VelreBex;

/** The events of a SessionProtocol. */
public interface SessionEventSink
{
    void onError(String a, String b, int code, String c);
    void onMessage(String a, String b, String c);
    void onComplete();
    void onWarning(String a, String b, int code, String c);
    void onReturnCode(int code, String text);
    void onInfo(String a, String b);
    void onDebug(String a, String b, String c, String d);
    void onNotice(String a, String b, String c);
    void onProgress(String a, String b, String c);
    void onStatus(String status);
    void onEvent(String a, String b, String c, String d);
    void onFullError(int a, String b, int c, String d, String e, String f, String g, int h);
}
