package VelreBex;

/** The events of a ConnectionComponent. */
public interface ConnectionComponentEvents
{
    void fireItemStatus(String a, String b, int c, String d);
    void fireEntry(String a, String b, String c);
    void fireCompleted();
    void fireItemResult(String a, String b, int c, String d);
    void fireError(int code, String description);
    void fireHeader(String name, String value);
    void fireRecord(String a, String b, String c, String d);
    void fireEntryAdded(String a, String b, String c);
    void fireEntryRemoved(String a, String b, String c);
    void fireStatus(String message);
    void fireRecordChanged(String a, String b, String c, String d);
    void fireDetail(int a, String b, int c, String d, String e, String f, String g, int h);
}
