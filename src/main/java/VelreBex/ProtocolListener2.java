package VelreBex;

public interface ProtocolListener2
{
    void onMessage(final int code, final String message);
    
    void onSysMessage(final String name, final int code, final String message);
    
    void onError(final int code, final String message);
    
    void onWarning(final int code, final String message);
    
    void onInfo(final int code, final String name, final String value);
    
    void onStatus(final int status, final int command, final int count, final int flags);
    
    void onColumn(final int index, final String name, final int type, final byte[] data, final boolean nullable, final boolean last);
    
    void onParameter(final int index, final String name, final int type, final byte[] data, final boolean nullable, final boolean last);
    
    void onComplete();
    
    void onRpc(final byte[] data, final String name, final String type, final String value, final boolean[] flags);
    
    void onNotice(final String message);
    
    void onRange(final String name, final int start, final int count);
    
    void onCount(final String name, final int count);
}
