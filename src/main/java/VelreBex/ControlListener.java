package VelreBex;

/** Receives the events of a ControlSession. */
interface ControlListener
{
    void connected(String host, int port, int code, String description);
    void disconnected(String host, int port, int code, String description);
    void connectionRequest(String host, int port, String text);
    void sessionPacket(String host, int port, byte[] data, String a, String b, String c, boolean[] flags);
    void channelPacket(String host, int port, byte[] data, String a, String b, String c, boolean[] flags);
    void message(String host, int port, String text);
    void error(int code, String description);
}
