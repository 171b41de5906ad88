package VelreBex;

public interface TransferListener
{
    void onBegin(final String name, final int code, final String message);
    
    void onEnd(final String name, final int code, final String message);
    
    void onError(final String name, final int code, final String message);
    
    void onStatus(final String name, final int code, final boolean[] flags);
    
    void onReceive(final String name, final byte[] data, final int offset, final int length);
    
    void onSend(final String name, final byte[] data, final int offset, final int length);
    
    void onLog(final Object source, final String message);
}
