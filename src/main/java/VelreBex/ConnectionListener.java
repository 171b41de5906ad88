/*
 * Receives connection events: the connection context on connect, item status and results, entries
 * added or removed, records and record changes, headers, status text, details, errors and
 * completion.
 */
package VelreBex;

public interface ConnectionListener {
    void onConnect(ConnectionContext context);

    void onItemStatus(String a, String b, int c, String d);
    void onEntry(String a, String b, String c);
    void onCompleted();
    void onItemResult(String a, String b, int c, String d);
    void onError(int code, String description);
    void onHeader(String name, String value);
    void onRecord(String a, String b, String c, String d);
    void onEntryAdded(String a, String b, String c);
    void onEntryRemoved(String a, String b, String c);
    void onStatus(String message);
    void onRecordChanged(String a, String b, String c, String d);
    void onDetail(int a, String b, int c, String d, String e, String f, String g, int h);
}
