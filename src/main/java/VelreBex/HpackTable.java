/*
 * Holds an indexed list of header name-value pairs, either a fixed predefined list or a dynamic
 * one that starts empty, chosen at construction. Lookups scan from index 0 and return the first
 * match or -1, and entryAt maps an index back to its HeaderField. add appends to the end and
 * updates byteSize and entryCount, which callers read. capacity is stored and returned through its
 * accessors.
 */
package VelreBex;

import java.util.Vector;

class HpackTable {

    public long sizeLimit = 0;

    /**
     * Passing false fills the 99 predefined entries at indices 0 to 98; passing true starts empty
     * for add. Field initializers, though written below, run before this body, so they overwrite
     * neither the flag nor the filled list.
     */
    public HpackTable(boolean dynamic) {
        this.dynamic = dynamic;
        if (!dynamic)
            initStaticTable();
    }

    /**
     * The entries of this table
     */
    private Vector entries = new Vector();

    private boolean dynamic = false;

    /**
     * Counts only calls to add; a static table built in the constructor keeps it at 0 though it
     * holds 99 entries.
     */
    private long entryCount = 0;
    public long getEntryCount() {
        return entryCount;
    }

    /**
     * Gets the maximum allowable size for this dynamic table in bytes
     * @return the capacity in bytes
     */
    public long getCapacity() {
        return capacity;
    }

    /**
     * Sets the maximum allowable size for this dynamic table in bytes
     * @param capacity the capacity in bytes
     */
    public void setCapacity(long capacity) {
        this.capacity = capacity;
    }

    /**
     * Running total of name length plus value length plus 32 for each added entry; predefined
     * entries are not counted.
     */
    public long byteSize = 0;
    public long pendingSize = 0;

    private long capacity = 0;

    /**
     * Returns the first index whose name matches through ByteUtil.namesEqual and whose value is
     * exactly equal, or -1; in the static table, :method with GET gives 17.
     */
    public int indexOfEntry(String name, String value) {
        for (int i = 0; i < entries.size(); i++) {
            HeaderField entry = (HeaderField)entries.get(i);
            if (ByteUtil.namesEqual(entry.getName(), name) && entry.getValue().equals(value)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Matches on name only and returns the first hit, so :status gives 24, the 103 entry, in the
     * static table; -1 when absent.
     */
    public int indexOfName(String name) {
        for (int i = 0; i < entries.size(); i++) {
            HeaderField entry = (HeaderField)entries.get(i);
            if (ByteUtil.namesEqual(entry.getName(), name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The index is zero-based with no offset, as returned by add and the lookups; Vector.get
     * throws ArrayIndexOutOfBoundsException outside 0 to size minus 1.
     */
    public HeaderField entryAt(int index) {
        return (HeaderField)entries.get(index);
    }

    /**
     * Not supported; always reports that no matching name value combination exists
     */
    public boolean hasEntry(String name, String value) {
        return false;
    }

    // add name-value pair to the dynamic table
    public int add(String name, String value) {
        // Duplicates are allowed; because lookups return the first match, a repeated pair is
        // always found at its earlier index.
        entries.add(new HeaderField(name, value));
        // Lengths are Java char counts: name x-id (4) and value abc (3) add 39.
        byteSize += (name.length() + value.length() + 32); // 32 is the overhead per entry
        entryCount++;
        // The returned index is the new last position, e.g. 0 for the first add to an empty
        // dynamic table.
        return (entries.size() - 1);
    }

    // populate the static table, this is called once from the constructor
    private void initStaticTable() {
        // Order matters: callers address entries by position, so inserting or moving one shifts
        // every later index.
        entries = new Vector();
        entries.add(new HeaderField(":authority", ""));
        entries.add(new HeaderField(":path", "/"));
        entries.add(new HeaderField("age", "0"));
        entries.add(new HeaderField("content-disposition", ""));
        entries.add(new HeaderField("content-length", "0"));
        entries.add(new HeaderField("cookie", ""));
        entries.add(new HeaderField("date", ""));
        entries.add(new HeaderField("etag", ""));
        entries.add(new HeaderField("if-modified-since", ""));
        entries.add(new HeaderField("if-none-match", ""));
        entries.add(new HeaderField("last-modified", ""));
        entries.add(new HeaderField("link", ""));
        entries.add(new HeaderField("location", ""));
        entries.add(new HeaderField("referer", ""));
        entries.add(new HeaderField("set-cookie", ""));
        entries.add(new HeaderField(":method", "CONNECT"));
        entries.add(new HeaderField(":method", "DELETE"));
        entries.add(new HeaderField(":method", "GET"));
        entries.add(new HeaderField(":method", "HEAD"));
        entries.add(new HeaderField(":method", "OPTIONS"));
        entries.add(new HeaderField(":method", "POST"));
        entries.add(new HeaderField(":method", "PUT"));
        entries.add(new HeaderField(":scheme", "http"));
        entries.add(new HeaderField(":scheme", "https"));
        entries.add(new HeaderField(":status", "103"));
        entries.add(new HeaderField(":status", "200"));
        entries.add(new HeaderField(":status", "304"));
        entries.add(new HeaderField(":status", "404"));
        entries.add(new HeaderField(":status", "503"));
        entries.add(new HeaderField("accept", "*/*"));
        entries.add(new HeaderField("accept", "application/dns-message"));
        entries.add(new HeaderField("accept-encoding", "gzip, deflate, br"));
        entries.add(new HeaderField("accept-ranges", "bytes"));
        entries.add(new HeaderField("access-control-allow-headers", "cache-control"));
        entries.add(new HeaderField("access-control-allow-headers", "content-type"));
        entries.add(new HeaderField("access-control-allow-origin", "*"));
        entries.add(new HeaderField("cache-control", "max-age=0"));
        entries.add(new HeaderField("cache-control", "max-age=2592000"));
        entries.add(new HeaderField("cache-control", "max-age=604800"));
        entries.add(new HeaderField("cache-control", "no-cache"));
        entries.add(new HeaderField("cache-control", "no-store"));
        entries.add(new HeaderField("cache-control", "public, max-age=31536000"));
        entries.add(new HeaderField("content-encoding", "br"));
        entries.add(new HeaderField("content-encoding", "gzip"));
        entries.add(new HeaderField("content-type", "application/dns-message"));
        entries.add(new HeaderField("content-type", "application/javascript"));
        entries.add(new HeaderField("content-type", "application/json"));
        entries.add(new HeaderField("content-type", "application/x-www-form-urlencoded"));
        entries.add(new HeaderField("content-type", "image/gif"));
        entries.add(new HeaderField("content-type", "image/jpeg"));
        entries.add(new HeaderField("content-type", "image/png"));
        entries.add(new HeaderField("content-type", "text/css"));
        entries.add(new HeaderField("content-type", "text/html; charset=utf-8"));
        entries.add(new HeaderField("content-type", "text/plain"));
        entries.add(new HeaderField("content-type", "text/plain;charset=utf-8"));
        entries.add(new HeaderField("range", "bytes=0-"));
        entries.add(new HeaderField("strict-transport-security", "max-age=31536000"));
        entries.add(new HeaderField("strict-transport-security", "max-age=31536000; includesubdomains"));
        entries.add(new HeaderField("strict-transport-security", "max-age=31536000; includesubdomains; preload"));
        entries.add(new HeaderField("vary", "accept-encoding"));
        entries.add(new HeaderField("vary", "origin"));
        entries.add(new HeaderField("x-content-type-options", "nosniff"));
        entries.add(new HeaderField("x-xss-protection", "1; mode=block"));
        // A second group of :status values sits at 63 to 71, after the first at 24 to 28;
        // indexOfEntry finds them by value, but indexOfName(":status") returns 24.
        entries.add(new HeaderField(":status", "100"));
        entries.add(new HeaderField(":status", "204"));
        entries.add(new HeaderField(":status", "206"));
        entries.add(new HeaderField(":status", "302"));
        entries.add(new HeaderField(":status", "400"));
        entries.add(new HeaderField(":status", "403"));
        entries.add(new HeaderField(":status", "421"));
        entries.add(new HeaderField(":status", "425"));
        entries.add(new HeaderField(":status", "500"));
        entries.add(new HeaderField("accept-language", ""));
        entries.add(new HeaderField("access-control-allow-credentials", "FALSE"));
        entries.add(new HeaderField("access-control-allow-credentials", "TRUE"));
        entries.add(new HeaderField("access-control-allow-headers", "*"));
        entries.add(new HeaderField("access-control-allow-methods", "get"));
        entries.add(new HeaderField("access-control-allow-methods", "get, post, options"));
        entries.add(new HeaderField("access-control-allow-methods", "options"));
        entries.add(new HeaderField("access-control-expose-headers", "content-length"));
        entries.add(new HeaderField("access-control-request-headers", "content-type"));
        entries.add(new HeaderField("access-control-request-method", "get"));
        entries.add(new HeaderField("access-control-request-method", "post"));
        entries.add(new HeaderField("alt-svc", "clear"));
        entries.add(new HeaderField("authorization", ""));
        entries.add(new HeaderField("content-security-policy", "script-src 'none'; object-src 'none'; base-uri 'none'"));
        entries.add(new HeaderField("early-data", "1"));
        entries.add(new HeaderField("expect-ct", ""));
        entries.add(new HeaderField("forwarded", ""));
        entries.add(new HeaderField("if-range", ""));
        entries.add(new HeaderField("origin", ""));
        entries.add(new HeaderField("purpose", "prefetch"));
        entries.add(new HeaderField("server", ""));
        entries.add(new HeaderField("timing-allow-origin", "*"));
        entries.add(new HeaderField("upgrade-insecure-requests", "1"));
        entries.add(new HeaderField("user-agent", ""));
        entries.add(new HeaderField("x-forwarded-for", ""));
        entries.add(new HeaderField("x-frame-options", "deny"));
        // Last entry, index 98; the list holds 99 entries in all.
        entries.add(new HeaderField("x-frame-options", "sameorigin"));
    }
}
