package VelreBex;

public interface TdsEventSink {

    void onFlags(int pos, boolean[] nullFlags);

    void onUpdateCount(int count);

    void onEnvChange(String envName, int parm, int value, String msg, boolean[] raw);

    void onMessages(String[] messages, boolean[] raw);

    void onData(byte[] arr, String valueType, long length, int chunkIx);
}
