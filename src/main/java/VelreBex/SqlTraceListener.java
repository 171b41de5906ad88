/*
 * Callback contract for tracing SQL activity: numbered log entries, warnings and errors, metrics,
 * per-name start, data, end, cancel and skip events, failures, and column, binary, value, list,
 * set and row records.
 */
package VelreBex;

public interface SqlTraceListener {
    void logEntry(int code, String message);

    void logNamedEntry(String name, int code, String message);

    void logWarning(int code, String message);

    void logError(int code, String message);

    void logPair(int code, String first, String second);

    void recordMetrics(String name, int first, int second, int third, int fourth, int fifth, int sixth, int seventh, boolean[] flags);

    void onStart(String name);

    /**
     * onStart, onData, onEnd and onCancel each carry the name of the item they concern, so events
     * for different names can be told apart.
     */
    void onData(String name, byte[] data);

    void onEnd(String name);

    void onCancel(String name);

    void recordColumn(String name, String type, String value, int length, String format, int scale, boolean[] flags);

    void onFailure(String message);

    void recordBinary(String name, String type, byte[] data, boolean[] flags);

    void recordValue(String name, String type, byte[] data);

    void recordList(String[] values);

    void recordSet(String name, String type, String value, String[] values, boolean flag);

    void recordRow(byte[] data, String first, String second, String third, String fourth, String fifth, boolean[] flags);

    void onSkip(String name);
}
