package VelreBex;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads lists of names and settings out of connection properties.
 */
final class IndexNameUtil
{
    /**
     * The name of the primary-key index a key column belongs to: PK_ and its table's name.
     */
    static String getIndexName(ColumnInfo column)
    {
        return "PK_" + column.getTableName();
    }

    /**
     * The Name=Value settings listed in the Other property, one per line or separated by ';'.
     */
    static List<String> getNames(PropertyContext context)
    {
        List<String> names = new ArrayList<String>();
        String other = context.getProperty("Other");
        if (StringUtil.hasText(other))
        {
            for (String item : other.split("[;\\r\\n]+"))
            {
                if (item.indexOf('=') > 0) names.add(item.trim());
            }
        }
        return names;
    }

    /**
     * The columns of a table, read through the connection's chain of data connections.
     */
    static ColumnList getColumns(ConnectionContext context, String catalog, String schema, String table) throws Exception
    {
        return new ColumnList(((SqlConnection)context).getHandlerChain().getColumns(catalog, schema, table, (String)null));
    }

    // The java.sql.Types type of a statement value's type code; statement values are typed by java.sql.Types.
    static int toJdbcType(int sqlType)
    {
        return sqlType;
    }

    /**
     * Gives an HTTP session the connection's settings that its requests read: the Timeout (seconds).
     */
    static void configure(SettingsStore session, SqlConnection connection)
    {
        session.set("Timeout", connection.getProperty("Timeout"));
    }

    /**
     * The digest of the bytes by an algorithm named as "SHA256" or "SHA-256".
     */
    static byte[] digest(String algorithm, byte[] data) throws Exception
    {
        String name = algorithm.toUpperCase(java.util.Locale.ROOT);
        return java.security.MessageDigest.getInstance(name.matches("SHA\\d+") ? "SHA-" + name.substring(3) : name).digest(data);
    }
}
