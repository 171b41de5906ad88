package VelreBex;

public interface FileSink
{
    void onMessage(final int code, final String message);
    
    void onSysMessage(final String name, final int code, final String message);
    
    void onError(final int code, final String message);
    
    void onWarning(final int code, final String message);
    
    void onInfo(final int code, final String name, final String value);
    
    void onStart(final String name);
    
    void onContent(final String name, final byte[] data);
    
    void onEnd(final String name);
    
    void onDirectory(final String path);
    
    void onFileStart(final String name, final String path, final byte[] data, final boolean[] flags);
    
    void onDelete(final String path);
    
    void onFileEnd(final String name, final String path, final byte[] data, final boolean[] flags);
    
    void onAttribute(final String name, final String value, final byte[] data);
    
    void onList(final String[] names);
    
    void onEntry(final String name, final String path, final String type, final String[] values, final boolean last);
    
    void onRequest(final byte[] data, final String name, final String method, final String path, final String type, final String value, final boolean[] flags);
    
    void onLog(final String message);
}
