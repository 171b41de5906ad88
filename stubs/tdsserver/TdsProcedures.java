// Stand-in for the Azure Synapse / SQL Server host, used for tests only.
// Where the stand-in keeps T-SQL procedures: CREATE PROCEDURE records the name, the parameters and the
// body in two tables of each H2 database, which the catalog (INFORMATION_SCHEMA.ROUTINES,
// sp_sproc_columns) reads; DROP PROCEDURE removes them. TdsRpc runs them.
package tdsserver;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The procedures of each H2 database, kept in sys.tds_procedures and sys.tds_procedure_parameters. */
final class TdsProcedures {
    private static final String NAME = "(?:[\\w#$@]+|\\[[^\\]]+\\]|\"[^\"]+\")";
    /** CREATE [OR ALTER] PROC[EDURE] [schema.]name [(]parameters[)] [WITH ...] AS body: a whole batch. */
    static final Pattern DEFINE = Pattern.compile("create\\s+(?:or\\s+alter\\s+)?proc(?:edure)?\\s+(?:(" + NAME
            + ")\\s*\\.\\s*)?(" + NAME + ")(.*?)\\bas\\b(.*)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    static final Pattern DROP = Pattern.compile("drop\\s+proc(?:edure)?\\s+(?:if\\s+exists\\s+)?(?:(" + NAME
            + ")\\s*\\.\\s*)?(" + NAME + ")", Pattern.CASE_INSENSITIVE);
    /** @name type[(size[, scale])] [= default] [OUT|OUTPUT] [READONLY]. */
    private static final Pattern PARAMETER = Pattern.compile("\\s*(@\\w+)\\s+(?:as\\s+)?(\\w+)\\s*(?:\\(\\s*(\\d+|max)\\s*"
            + "(?:,\\s*(\\d+)\\s*)?\\))?\\s*(?:=\\s*((?:N?'(?:[^']|'')*'|[-+.\\w]+)))?\\s*(out|output)?\\b.*",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private TdsProcedures() {
    }

    /** Creates the two tables; run with the catalog, before the views that read them. */
    static void install(Statement st) throws SQLException {
        st.execute("CREATE TABLE sys.tds_procedures (schema_name VARCHAR_IGNORECASE(128), name VARCHAR_IGNORECASE(128),"
                + " definition CHARACTER LARGE OBJECT, PRIMARY KEY (schema_name, name))");
        st.execute("CREATE TABLE sys.tds_procedure_parameters (schema_name VARCHAR_IGNORECASE(128),"
                + " procedure_name VARCHAR_IGNORECASE(128), ordinal INT, name VARCHAR_IGNORECASE(128), type_name VARCHAR(128),"
                + " size INT, scale INT, is_output TINYINT, default_value VARCHAR(4000))");
    }

    private static String unquote(String name) {
        return name.startsWith("[") || name.startsWith("\"") ? name.substring(1, name.length() - 1) : name;
    }

    /** Records the procedure of a CREATE PROCEDURE batch; its return value is parameter 0, an int. */
    static void define(Connection h2, Matcher m) throws SQLException {
        String schema = m.group(1) == null ? "dbo" : unquote(m.group(1));
        String name = unquote(m.group(2));
        String list = m.group(3).trim().replaceAll("(?is)\\bwith\\s+\\w+(\\s*,\\s*\\w+)*\\s*$", "").trim();
        if (list.startsWith("(") && list.endsWith(")")) {
            list = list.substring(1, list.length() - 1);
        }
        List<Object[]> parameters = new ArrayList<Object[]>();
        parameters.add(new Object[] {"@RETURN_VALUE", "int", null, null, 0, null});
        for (String item : splitTopLevel(list)) {
            if (item.trim().isEmpty()) {
                continue;
            }
            Matcher p = PARAMETER.matcher(item);
            if (!p.matches()) {
                throw new SQLException("Incorrect syntax near '" + item.trim() + "'.", "42000", 102);
            }
            String type = p.group(2).toLowerCase(Locale.ROOT);
            Integer size = p.group(3) == null ? null : p.group(3).equalsIgnoreCase("max") ? -1 : Integer.valueOf(p.group(3));
            Integer scale = p.group(4) == null ? null : Integer.valueOf(p.group(4));
            parameters.add(new Object[] {p.group(1), type, size, scale, p.group(6) != null ? 1 : 0, p.group(5)});
        }
        drop(h2, schema, name);
        try (PreparedStatement ps = h2.prepareStatement("INSERT INTO sys.tds_procedures VALUES (?, ?, ?)")) {
            ps.setString(1, schema);
            ps.setString(2, name);
            ps.setString(3, m.group(4).trim());
            ps.executeUpdate();
        }
        try (PreparedStatement ps = h2.prepareStatement("INSERT INTO sys.tds_procedure_parameters VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
            for (int i = 0; i < parameters.size(); i++) {
                Object[] p = parameters.get(i);
                ps.setString(1, schema);
                ps.setString(2, name);
                ps.setInt(3, i);
                for (int j = 0; j < p.length; j++) {
                    ps.setObject(4 + j, p[j]);
                }
                ps.executeUpdate();
            }
        }
    }

    /** Removes a procedure; false if there was none. */
    static boolean drop(Connection h2, String schema, String name) throws SQLException {
        int count = 0;
        for (String table : new String[] {"sys.tds_procedure_parameters WHERE procedure_name", "sys.tds_procedures WHERE name"}) {
            try (PreparedStatement ps = h2.prepareStatement("DELETE FROM " + table + " = ? AND schema_name = ?")) {
                ps.setString(1, name);
                ps.setString(2, schema);
                count += ps.executeUpdate();
            }
        }
        return count > 0;
    }

    /** Removes the procedure of a DROP PROCEDURE; error 3701 if there is none (unless IF EXISTS). */
    static void drop(Connection h2, Matcher m) throws SQLException {
        String name = unquote(m.group(2));
        if (!drop(h2, m.group(1) == null ? "dbo" : unquote(m.group(1)), name) && !m.group().toLowerCase(Locale.ROOT).contains(" exists ")) {
            throw new SQLException("Cannot drop the procedure '" + name + "', because it does not exist or you do not have permission.",
                    "42000", 3701);
        }
    }

    static List<String> splitTopLevel(String body) {
        List<String> items = new ArrayList<String>();
        int depth = 0;
        int start = 0;
        for (int i = 0; i < body.length(); i++) {
            char c = body.charAt(i);
            depth += c == '(' ? 1 : c == ')' ? -1 : 0;
            if (c == ',' && depth == 0) {
                items.add(body.substring(start, i));
                start = i + 1;
            }
        }
        items.add(body.substring(start));
        return items;
    }

    /** The rows of sp_sproc_columns for the recorded procedures, in its columns; a, the quoted arguments. */
    static String columnsQuery(java.util.Map<String, String> a, String qualifier) {
        String size = "COALESCE(p.size, CASE WHEN t.precision > 0 THEN t.precision ELSE t.max_length END)";
        return "SELECT CURRENT_CATALOG, p.schema_name, p.procedure_name || ';1', p.name,"
                + " CAST(CASE WHEN p.ordinal = 0 THEN 5 WHEN p.is_output = 1 THEN 2 ELSE 1 END AS SMALLINT), t.odbc_type, t.name,"
                + " CAST(CASE WHEN p.size = -1 THEN 0 ELSE " + size + " END AS INT),"
                + " CAST(CASE WHEN p.size = -1 THEN 0 WHEN t.name IN ('nchar', 'nvarchar') THEN 2 * " + size
                + " WHEN t.precision > 0 THEN t.max_length ELSE " + size + " END AS INT),"
                + " CAST(COALESCE(p.scale, t.scale) AS SMALLINT), CAST(CASE WHEN t.precision > 0 THEN 10 END AS SMALLINT),"
                + " CAST(CASE WHEN p.ordinal = 0 THEN 0 ELSE 1 END AS SMALLINT), CAST(NULL AS VARCHAR(254)),"
                + " CAST(p.default_value AS VARCHAR(4000)), t.odbc_type, CAST(NULL AS SMALLINT),"
                + " CAST(CASE WHEN t.precision > 0 THEN NULL WHEN t.name IN ('nchar', 'nvarchar') THEN 2 * " + size
                + " ELSE " + size + " END AS INT), p.ordinal,"
                + " CAST(CASE WHEN p.ordinal = 0 THEN 'NO' ELSE 'YES' END AS VARCHAR(254)), t.ss_data_type"
                + " FROM sys.tds_procedure_parameters p JOIN sys.tds_types t ON t.name = p.type_name"
                + " WHERE (" + a.get("procedure_name") + " IS NULL OR p.procedure_name LIKE " + a.get("procedure_name") + ")"
                + " AND (" + a.get("procedure_owner") + " IS NULL OR p.schema_name LIKE " + a.get("procedure_owner") + ")"
                + " AND (" + a.get("column_name") + " IS NULL OR p.name LIKE " + a.get("column_name") + ") AND " + qualifier;
    }
}
