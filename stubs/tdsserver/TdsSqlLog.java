// Stand-in for the Azure Synapse / SQL Server host, used for tests only.
package tdsserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in part (test scope): remembers the last SQL statements the stand-in ran on H2, as the driver sent
 * them, so that a test can see what the driver wrote.
 */
public final class TdsSqlLog {
    private static final List<String> SEEN = new ArrayList<String>();

    private TdsSqlLog() {
    }

    static synchronized String seen(String sql) {
        SEEN.add(sql);
        if (SEEN.size() > 50) {
            SEEN.remove(0);
        }
        return sql;
    }

    /** The statements run since the last call, oldest first. */
    public static synchronized List<String> take() {
        List<String> all = new ArrayList<String>(SEEN);
        SEEN.clear();
        return all;
    }
}
