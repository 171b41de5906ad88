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

    /**
     * Whether a statement that was not parsed may go to the API as its text: with QueryPassthrough on.
     */
    static boolean allowsUnparsed(SqlConnection connection, StatementOptions options)
    {
        return connection.getBooleanProperty("QueryPassthrough", false);
    }

    // The literal type that values of a java.sql.Types type have.
    static ValueType toValueType(int sqlType)
    {
        return new Bounds(sqlType, "", null).getType();
    }

    // The parameter of that name (a leading @ is not part of it), or null.
    static Parameter findParameter(ParameterList parameters, String name)
    {
        for (Parameter p : parameters) if (p.getName().replaceFirst("^@", "").equalsIgnoreCase(name.replaceFirst("^@", ""))) return p;
        return null;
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
