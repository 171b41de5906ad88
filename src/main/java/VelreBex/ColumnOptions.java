package VelreBex;

import java.util.Hashtable;
import java.util.Map;

/** Reads the options set on a column definition. */
final class ColumnOptions
{
    private ColumnOptions() {
    }
    
    /** The column's Delimiter option (names compared without case), or null when it is not set. */
    public static String getDelimiter(final ColumnDef column) {
        return get(column, "Delimiter");
    }
    
    private static String get(final ColumnDef column, final String name) {
        final Hashtable<String, String> properties = column == null ? null : column.getProperties();
        if (properties == null) {
            return null;
        }
        for (final Map.Entry<String, String> entry : properties.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(name)) {
                return entry.getValue();
            }
        }
        return null;
    }
}
