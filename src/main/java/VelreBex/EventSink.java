package VelreBex;

public interface EventSink
{
    void onSysMessage(final String name, final int code, final String message);
    
    void onEntry(final String name, final String path, final boolean directory, final long size, final String time);
    
    void onReturnStatus(final int status);
    
    void onErrorMessage(final int code, final String message);
    
    void onCommand(final int code, final String text);
    
    void onRpc(final byte[] data, final String name, final String type, final String value, final boolean[] flags);
    
    void onNotice(final String message);
    
    void onMetadata(final int count);
    
    void onData(final int index, final long position, final int length, final byte[] data);
}
