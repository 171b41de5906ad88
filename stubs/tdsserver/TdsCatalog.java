// Stand-in for the Azure Synapse / SQL Server host, used for tests only.
// SQL Server's catalog over H2: schema sys with views on H2's INFORMATION_SCHEMA, the functions
// SCHEMA_NAME and OBJECT_ID, and the catalog procedures (sp_pkeys, sp_columns...) as H2 queries.
package tdsserver;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Creates the sys catalog in each H2 database and turns catalog procedure calls into queries.
 * Object and schema ids are hashes of the names; T-SQL type names come from the declared types
 * (see {@link TdsSession}) or else from H2's data type.
 */
public final class TdsCatalog {
    /** name, system_type_id, user_type_id, max_length, precision, scale, ODBC data type, SS_DATA_TYPE. */
    private static final Object[][] TYPES = {
        {"bit", 104, 104, 1, 1, 0, -7, 50}, {"tinyint", 48, 48, 1, 3, 0, -6, 38},
        {"smallint", 52, 52, 2, 5, 0, 5, 38}, {"int", 56, 56, 4, 10, 0, 4, 38},
        {"bigint", 127, 127, 8, 19, 0, -5, 38}, {"real", 59, 59, 4, 24, 0, 7, 109},
        {"float", 62, 62, 8, 53, 0, 6, 109}, {"decimal", 106, 106, 17, 38, 38, 3, 106},
        {"numeric", 108, 108, 17, 38, 38, 2, 108}, {"money", 60, 60, 8, 19, 4, 3, 110},
        {"smallmoney", 122, 122, 4, 10, 4, 3, 110}, {"date", 40, 40, 3, 10, 0, 91, 0},
        {"time", 41, 41, 5, 16, 7, -154, 0}, {"datetime2", 42, 42, 8, 27, 7, 93, 0},
        {"datetimeoffset", 43, 43, 10, 34, 7, -155, 0}, {"smalldatetime", 58, 58, 4, 16, 0, 93, 111},
        {"datetime", 61, 61, 8, 23, 3, 93, 111}, {"char", 175, 175, 8000, 0, 0, 1, 47},
        {"varchar", 167, 167, 8000, 0, 0, 12, 39}, {"text", 35, 35, 16, 0, 0, -1, 35},
        {"nchar", 239, 239, 8000, 0, 0, -8, 47}, {"nvarchar", 231, 231, 8000, 0, 0, -9, 39},
        {"ntext", 99, 99, 16, 0, 0, -10, 35}, {"binary", 173, 173, 8000, 0, 0, -2, 45},
        {"varbinary", 165, 165, 8000, 0, 0, -3, 37}, {"image", 34, 34, 16, 0, 0, -4, 34},
        {"uniqueidentifier", 36, 36, 16, 0, 0, -11, 0}, {"sql_variant", 98, 98, 8016, 0, 0, -150, 39},
        {"xml", 241, 241, -1, 0, 0, -152, 0}, {"timestamp", 189, 189, 8, 0, 0, -2, 45},
        {"sysname", 231, 256, 256, 0, 0, -9, 39},
    };

    /** H2 data type (INFORMATION_SCHEMA.COLUMNS.DATA_TYPE) to the T-SQL type used when none was declared. */
    private static final String[][] H2_TYPES = {
        {"BOOLEAN", "bit"}, {"TINYINT", "tinyint"}, {"SMALLINT", "smallint"}, {"INTEGER", "int"},
        {"BIGINT", "bigint"}, {"REAL", "real"}, {"DOUBLE PRECISION", "float"}, {"DECFLOAT", "float"},
        {"NUMERIC", "numeric"}, {"DECIMAL", "decimal"}, {"DATE", "date"}, {"TIME", "time"},
        {"TIMESTAMP", "datetime2"}, {"TIMESTAMP WITH TIME ZONE", "datetimeoffset"}, {"CHARACTER", "nchar"},
        {"CHARACTER VARYING", "nvarchar"}, {"CHARACTER LARGE OBJECT", "nvarchar"}, {"BINARY", "binary"},
        {"BINARY VARYING", "varbinary"}, {"BINARY LARGE OBJECT", "varbinary"}, {"UUID", "uniqueidentifier"},
    };

    /** Parameter names of each procedure, in their positional order. */
    private static final Map<String, List<String>> PARAMETERS = new HashMap<String, List<String>>();

    static {
        PARAMETERS.put("sp_pkeys", Arrays.asList("table_name", "table_owner", "table_qualifier"));
        PARAMETERS.put("sp_columns", Arrays.asList("table_name", "table_owner", "table_qualifier", "column_name", "odbcver"));
        PARAMETERS.put("sp_columns_100", PARAMETERS.get("sp_columns"));
        PARAMETERS.put("sp_tables", Arrays.asList("table_name", "table_owner", "table_qualifier", "table_type"));
        PARAMETERS.put("sp_fkeys", Arrays.asList("pktable_name", "pktable_owner", "pktable_qualifier",
                "fktable_name", "fktable_owner", "fktable_qualifier"));
        PARAMETERS.put("sp_statistics", Arrays.asList("table_name", "table_owner", "table_qualifier", "index_name", "is_unique"));
        PARAMETERS.put("sp_sproc_columns", Arrays.asList("procedure_name", "procedure_owner", "procedure_qualifier", "column_name"));
        PARAMETERS.put("sp_sproc_columns_100", PARAMETERS.get("sp_sproc_columns"));
    }

    private TdsCatalog() {
    }

    /**
     * A bit column: 0 or 1 as TINYINT, since H2 2.2 fails on "flag = 1 OR flag = 1" with BOOLEAN
     * columns, which the driver's catalog queries contain.
     */
    private static String flag(String condition) {
        return "CAST(CASE WHEN " + condition + " THEN 1 ELSE 0 END AS TINYINT)";
    }

    /** A positive int id from the H2 expression {@code nameSql} (a hash, as H2 keeps no object ids). */
    private static String id(String nameSql) {
        return "CAST(MOD(ORA_HASH(" + nameSql + "), 2147483000) + 100 AS INT)";
    }

    /** Creates schema sys with the catalog views and functions, unless it exists. */
    static void install(Connection h2) throws SQLException {
        try (Statement st = h2.createStatement()) {
            ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES"
                    + " WHERE TABLE_SCHEMA = 'sys' AND TABLE_NAME = 'objects'");
            rs.next();
            if (rs.getInt(1) > 0) {
                return; // another server in this JVM made it
            }
            st.execute("CREATE TABLE sys.tds_types (name VARCHAR_IGNORECASE(128), system_type_id SMALLINT,"
                    + " user_type_id INT, max_length SMALLINT, precision TINYINT, scale TINYINT, odbc_type SMALLINT,"
                    + " ss_data_type TINYINT)");
            try (PreparedStatement ps = h2.prepareStatement("INSERT INTO sys.tds_types VALUES (?, ?, ?, ?, ?, ?, ?, ?)")) {
                for (Object[] type : TYPES) {
                    for (int i = 0; i < type.length; i++) {
                        ps.setObject(i + 1, type[i]);
                    }
                    ps.executeUpdate();
                }
            }
            TdsProcedures.install(st);
            TdsFunctions.install(st);
            String[] script = {
                "CREATE ALIAS sys.tds_type_name FOR 'tdsserver.TdsCatalog.typeName'",
                "CREATE ALIAS sys.SCHEMA_NAME FOR 'tdsserver.TdsCatalog.schemaName'",
                "CREATE ALIAS sys.OBJECT_ID FOR 'tdsserver.TdsCatalog.objectId'",
                "CREATE VIEW sys.types AS SELECT name, system_type_id, user_type_id, 4 AS schema_id,"
                    + " CAST(NULL AS INT) AS principal_id, max_length, precision, scale,"
                    + " CASE WHEN name LIKE '%char' OR name LIKE '%text' OR name = 'sysname'"
                    + " THEN 'SQL_Latin1_General_CP1_CI_AS' END AS collation_name, " + flag("TRUE") + " AS is_nullable,"
                    + " " + flag("FALSE") + " AS is_user_defined, " + flag("FALSE") + " AS is_assembly_type, 0 AS default_object_id,"
                    + " 0 AS rule_object_id, " + flag("FALSE") + " AS is_table_type FROM sys.tds_types",
                "CREATE VIEW sys.table_types AS SELECT t.*, 0 AS type_table_object_id, " + flag("FALSE") + " AS is_memory_optimized"
                    + " FROM sys.types t WHERE t.is_table_type = 1",
                "CREATE VIEW sys.schemas AS SELECT SCHEMA_NAME AS name, CASE SCHEMA_NAME WHEN 'dbo' THEN 1"
                    + " WHEN 'INFORMATION_SCHEMA' THEN 3 WHEN 'sys' THEN 4 ELSE " + id("SCHEMA_NAME") + " END AS schema_id,"
                    + " 1 AS principal_id FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME <> 'PUBLIC'",
                "CREATE VIEW sys.all_objects AS SELECT t.TABLE_NAME AS name, " + id("t.TABLE_SCHEMA || '.' || t.TABLE_NAME")
                    + " AS object_id, CAST(NULL AS INT) AS principal_id, s.schema_id, 0 AS parent_object_id,"
                    + " CASE WHEN t.TABLE_TYPE = 'VIEW' THEN 'V' WHEN s.schema_id IN (3, 4) THEN 'S' ELSE 'U' END AS type,"
                    + " CASE WHEN t.TABLE_TYPE = 'VIEW' THEN 'VIEW' WHEN s.schema_id IN (3, 4) THEN 'SYSTEM_TABLE'"
                    + " ELSE 'USER_TABLE' END AS type_desc, CAST(NULL AS TIMESTAMP) AS create_date,"
                    + " CAST(NULL AS TIMESTAMP) AS modify_date, " + flag("s.schema_id IN (3, 4)") + " AS is_ms_shipped,"
                    + " " + flag("FALSE") + " AS is_published, " + flag("FALSE") + " AS is_schema_published"
                    + " FROM INFORMATION_SCHEMA.TABLES t JOIN sys.schemas s ON s.name = t.TABLE_SCHEMA",
                "CREATE VIEW sys.objects AS SELECT * FROM sys.all_objects WHERE is_ms_shipped = 0",
                "CREATE VIEW sys.tables AS SELECT * FROM sys.objects WHERE type = 'U'",
                "CREATE VIEW sys.views AS SELECT * FROM sys.objects WHERE type = 'V'",
                // One row per column, with the T-SQL type and SQL Server's max_length, precision and scale.
                "CREATE VIEW sys.all_columns AS SELECT " + id("c.TABLE_SCHEMA || '.' || c.TABLE_NAME") + " AS object_id,"
                    + " c.COLUMN_NAME AS name, c.ORDINAL_POSITION AS column_id, t.system_type_id, t.user_type_id,"
                    + " CAST(CASE WHEN t.name IN ('varchar', 'char', 'varbinary', 'binary')"
                    + " THEN CASE WHEN c.CHARACTER_MAXIMUM_LENGTH > 8000 THEN -1 ELSE c.CHARACTER_MAXIMUM_LENGTH END"
                    + " WHEN t.name IN ('nvarchar', 'nchar')"
                    + " THEN CASE WHEN c.CHARACTER_MAXIMUM_LENGTH > 4000 THEN -1 ELSE 2 * c.CHARACTER_MAXIMUM_LENGTH END"
                    + " WHEN t.name IN ('decimal', 'numeric') THEN CASE WHEN c.NUMERIC_PRECISION <= 9 THEN 5"
                    + " WHEN c.NUMERIC_PRECISION <= 19 THEN 9 WHEN c.NUMERIC_PRECISION <= 28 THEN 13 ELSE 17 END"
                    + " WHEN t.name IN ('time', 'datetime2', 'datetimeoffset') THEN t.max_length"
                    + " - CASE WHEN c.DATETIME_PRECISION <= 2 THEN 2 WHEN c.DATETIME_PRECISION <= 4 THEN 1 ELSE 0 END"
                    + " ELSE t.max_length END AS SMALLINT) AS max_length,"
                    + " CAST(CASE WHEN t.name IN ('decimal', 'numeric') THEN c.NUMERIC_PRECISION"
                    + " WHEN t.name IN ('time', 'datetime2', 'datetimeoffset') THEN t.precision - 7 + c.DATETIME_PRECISION"
                    + " - CASE WHEN c.DATETIME_PRECISION = 0 THEN 1 ELSE 0 END ELSE t.precision END AS TINYINT) AS precision,"
                    + " CAST(CASE WHEN t.name IN ('decimal', 'numeric') THEN c.NUMERIC_SCALE"
                    + " WHEN t.name IN ('time', 'datetime2', 'datetimeoffset') THEN c.DATETIME_PRECISION"
                    + " ELSE t.scale END AS TINYINT) AS scale,"
                    + " " + flag("c.IS_NULLABLE = 'YES'") + " AS is_nullable, " + flag("c.IS_IDENTITY = 'YES'") + " AS is_identity, "
                    + flag("c.IS_GENERATED = 'ALWAYS'") + " AS is_computed, " + flag("FALSE") + " AS is_sparse, "
                    + flag("FALSE") + " AS is_column_set,"
                    + " CASE WHEN c.COLUMN_DEFAULT IS NULL OR c.IS_IDENTITY = 'YES' THEN 0 ELSE "
                    + id("c.TABLE_SCHEMA || '.' || c.TABLE_NAME || '.' || c.COLUMN_NAME || '.DF'") + " END AS default_object_id,"
                    + " 0 AS rule_object_id, CASE WHEN t.name LIKE '%char' OR t.name LIKE '%text'"
                    + " THEN 'SQL_Latin1_General_CP1_CI_AS' END AS collation_name"
                    + " FROM INFORMATION_SCHEMA.COLUMNS c"
                    + " JOIN sys.tds_types t ON t.name = sys.tds_type_name(c.TABLE_NAME, c.COLUMN_NAME, c.DATA_TYPE)",
                "CREATE VIEW sys.columns AS SELECT c.* FROM sys.all_columns c JOIN sys.objects o ON o.object_id = c.object_id",
                "CREATE VIEW sys.identity_columns AS SELECT * FROM sys.columns WHERE is_identity = 1",
                "CREATE VIEW sys.default_constraints AS SELECT 'DF_' || c.TABLE_NAME || '_' || c.COLUMN_NAME AS name, "
                    + id("c.TABLE_SCHEMA || '.' || c.TABLE_NAME || '.' || c.COLUMN_NAME || '.DF'") + " AS object_id,"
                    + " s.schema_id, " + id("c.TABLE_SCHEMA || '.' || c.TABLE_NAME") + " AS parent_object_id,"
                    + " c.ORDINAL_POSITION AS parent_column_id, 'D' AS type, 'DEFAULT_CONSTRAINT' AS type_desc,"
                    + " '(' || c.COLUMN_DEFAULT || ')' AS definition FROM INFORMATION_SCHEMA.COLUMNS c"
                    + " JOIN sys.schemas s ON s.name = c.TABLE_SCHEMA"
                    + " WHERE c.COLUMN_DEFAULT IS NOT NULL AND c.IS_IDENTITY = 'NO' AND s.schema_id NOT IN (3, 4)",
                "CREATE VIEW sys.computed_columns AS SELECT " + id("c.TABLE_SCHEMA || '.' || c.TABLE_NAME") + " AS object_id,"
                    + " c.COLUMN_NAME AS name, c.ORDINAL_POSITION AS column_id, '(' || c.GENERATION_EXPRESSION || ')' AS definition,"
                    + " " + flag("FALSE") + " AS is_persisted FROM INFORMATION_SCHEMA.COLUMNS c WHERE c.IS_GENERATED = 'ALWAYS'",
                // H2's COMMENT ON (REMARKS) stands for the MS_Description extended property.
                "CREATE VIEW sys.extended_properties AS SELECT CAST(1 AS TINYINT) AS class, 'OBJECT_OR_COLUMN' AS class_desc, "
                    + id("TABLE_SCHEMA || '.' || TABLE_NAME") + " AS major_id, 0 AS minor_id, 'MS_Description' AS name,"
                    + " REMARKS AS value FROM INFORMATION_SCHEMA.TABLES WHERE REMARKS IS NOT NULL"
                    + " UNION ALL SELECT CAST(1 AS TINYINT), 'OBJECT_OR_COLUMN', " + id("TABLE_SCHEMA || '.' || TABLE_NAME")
                    + ", ORDINAL_POSITION, 'MS_Description', REMARKS FROM INFORMATION_SCHEMA.COLUMNS WHERE REMARKS IS NOT NULL"
                    + " UNION ALL SELECT CAST(3 AS TINYINT), 'SCHEMA', s.schema_id, 0, 'MS_Description', m.REMARKS"
                    + " FROM INFORMATION_SCHEMA.SCHEMATA m JOIN sys.schemas s ON s.name = m.SCHEMA_NAME WHERE m.REMARKS IS NOT NULL",
                // What SQL Server's INFORMATION_SCHEMA shows differently; TdsSession reads these for it.
                "CREATE VIEW sys.tds_is_tables AS SELECT TABLE_CATALOG, TABLE_SCHEMA, TABLE_NAME, CAST(CASE"
                    + " WHEN TABLE_TYPE = 'VIEW' THEN 'VIEW' ELSE 'BASE TABLE' END AS VARCHAR(10)) AS TABLE_TYPE"
                    + " FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA NOT IN ('INFORMATION_SCHEMA', 'sys')",
                "CREATE VIEW sys.tds_is_columns AS SELECT TABLE_CATALOG, TABLE_SCHEMA, TABLE_NAME, COLUMN_NAME,"
                    + " ORDINAL_POSITION, COLUMN_DEFAULT, IS_NULLABLE,"
                    + " CAST(sys.tds_type_name(TABLE_NAME, COLUMN_NAME, DATA_TYPE) AS VARCHAR(128)) AS DATA_TYPE,"
                    + " CAST(CASE WHEN CHARACTER_MAXIMUM_LENGTH > 8000 THEN -1 ELSE CHARACTER_MAXIMUM_LENGTH END AS INT)"
                    + " AS CHARACTER_MAXIMUM_LENGTH, CAST(CASE WHEN CHARACTER_OCTET_LENGTH > 8000 THEN -1"
                    + " ELSE CHARACTER_OCTET_LENGTH END AS INT) AS CHARACTER_OCTET_LENGTH, NUMERIC_PRECISION,"
                    + " NUMERIC_PRECISION_RADIX, NUMERIC_SCALE, DATETIME_PRECISION"
                    + " FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA NOT IN ('INFORMATION_SCHEMA', 'sys')",
                "CREATE VIEW sys.tds_is_routines AS SELECT SPECIFIC_CATALOG, SPECIFIC_SCHEMA, ROUTINE_NAME AS SPECIFIC_NAME,"
                    + " ROUTINE_CATALOG, ROUTINE_SCHEMA, ROUTINE_NAME, ROUTINE_TYPE, DATA_TYPE,"
                    + " CAST(NULL AS TIMESTAMP) AS CREATED, CAST(NULL AS TIMESTAMP) AS LAST_ALTERED"
                    + " FROM INFORMATION_SCHEMA.ROUTINES WHERE ROUTINE_SCHEMA NOT IN ('INFORMATION_SCHEMA', 'sys')"
                    + " UNION ALL SELECT CURRENT_CATALOG, schema_name, name, CURRENT_CATALOG, schema_name, name, 'PROCEDURE',"
                    + " NULL, NULL, NULL FROM sys.tds_procedures",
                "CREATE VIEW sys.databases AS SELECT CATALOG_NAME AS name, " + id("CATALOG_NAME") + " AS database_id,"
                    + " CAST(NULL AS TIMESTAMP) AS create_date, 'SQL_Latin1_General_CP1_CI_AS' AS collation_name,"
                    + " 0 AS state, 'ONLINE' AS state_desc FROM INFORMATION_SCHEMA.INFORMATION_SCHEMA_CATALOG_NAME",
            };
            for (String sql : script) {
                st.execute(sql);
            }
        }
    }

    // ---- functions called by H2 ----------------------------------------------------------------

    /** The T-SQL type of a column: as declared in CREATE TABLE, else from H2's data type. */
    public static String typeName(Connection conn, String table, String column, String h2Type) throws SQLException {
        Map<String, String> declared = TdsServer.DECLARED_TYPES.get(conn.getCatalog().toLowerCase(Locale.ROOT));
        String type = declared == null ? null : declared.get((table + "." + column).toLowerCase(Locale.ROOT));
        for (Object[] t : TYPES) {
            if (t[0].equals(type)) {
                return type;
            }
        }
        for (String[] t : H2_TYPES) {
            if (t[0].equals(h2Type)) {
                return t[1];
            }
        }
        return "sql_variant";
    }

    /** SCHEMA_NAME(schema_id): the default schema dbo when the id is NULL. */
    public static String schemaName(Connection conn, Integer schemaId) throws SQLException {
        if (schemaId == null) {
            return "dbo";
        }
        return queryOne(conn, "SELECT name FROM sys.schemas WHERE schema_id = ?", schemaId);
    }

    /** OBJECT_ID('[schema.]name'): the table's or view's id, or NULL. */
    public static Integer objectId(Connection conn, String name) throws SQLException {
        if (name == null) {
            return null;
        }
        String[] parts = name.split("\\.");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim().replaceAll("^[\\[\"](.*)[\\]\"]$", "$1");
        }
        String schema = parts.length > 1 ? parts[parts.length - 2] : "dbo";
        String id = queryOne(conn, "SELECT CAST(o.object_id AS VARCHAR) FROM sys.all_objects o"
                + " JOIN sys.schemas s ON s.schema_id = o.schema_id WHERE o.name = ? AND s.name = ?",
                parts[parts.length - 1], schema);
        return id == null ? null : Integer.valueOf(id);
    }

    private static String queryOne(Connection conn, String sql, Object... values) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    // ---- catalog procedures ---------------------------------------------------------------------

    /**
     * The H2 query that answers the catalog procedure {@code name} (lower case) called with these
     * arguments: {name or null, value or null} pairs, named or positional.
     */
    static String procedureQuery(String name, List<String[]> arguments) throws SQLException {
        List<String> names = PARAMETERS.get(name);
        if (names == null) {
            return null;
        }
        Map<String, String> a = new HashMap<String, String>();
        for (int i = 0; i < arguments.size(); i++) {
            String parameter = arguments.get(i)[0] != null ? arguments.get(i)[0].toLowerCase(Locale.ROOT)
                    : i < names.size() ? names.get(i) : null;
            if (parameter == null || !names.contains(parameter)) {
                throw new SQLException("Procedure or function " + name + " has too many arguments specified"
                        + " or no parameter '@" + arguments.get(i)[0] + "'.", "42000", 8144);
            }
            String value = arguments.get(i)[1];
            a.put(parameter, value == null ? "NULL" : "'" + value.replace("'", "''") + "'");
            if (parameter.equals("table_type") && value != null) { // a list such as 'TABLE','VIEW'
                a.put(parameter, "('" + value.replace("'", "").replaceAll("\\s*,\\s*", "', '").trim() + "')");
            }
        }
        for (String parameter : names) {
            if (!a.containsKey(parameter)) {
                a.put(parameter, "NULL");
            }
        }
        String q = a.containsKey("table_qualifier") ? a.get("table_qualifier") : a.get("procedure_qualifier");
        String qualifier = "(" + q + " IS NULL OR " + q + " = CURRENT_CATALOG)";
        switch (name) {
            case "sp_pkeys":
                return "SELECT CURRENT_CATALOG AS TABLE_QUALIFIER, k.TABLE_SCHEMA AS TABLE_OWNER, k.TABLE_NAME,"
                        + " k.COLUMN_NAME, CAST(k.ORDINAL_POSITION AS SMALLINT) AS KEY_SEQ, k.CONSTRAINT_NAME AS PK_NAME"
                        + " FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS c JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE k"
                        + " ON k.CONSTRAINT_SCHEMA = c.CONSTRAINT_SCHEMA AND k.CONSTRAINT_NAME = c.CONSTRAINT_NAME"
                        + " WHERE c.CONSTRAINT_TYPE = 'PRIMARY KEY' AND k.TABLE_NAME = " + a.get("table_name")
                        + " AND (" + a.get("table_owner") + " IS NULL OR k.TABLE_SCHEMA = " + a.get("table_owner") + ")"
                        + " AND " + qualifier + " ORDER BY 1, 2, 3, 5";
            case "sp_columns":
            case "sp_columns_100":
                return columnsQuery(a, qualifier, name.equals("sp_columns_100"));
            case "sp_tables":
                return "SELECT CURRENT_CATALOG AS TABLE_QUALIFIER, s.name AS TABLE_OWNER, o.name AS TABLE_NAME,"
                        + " CAST(CASE WHEN o.is_ms_shipped = 1 THEN 'SYSTEM TABLE' WHEN o.type = 'V' THEN 'VIEW' ELSE 'TABLE' END"
                        + " AS VARCHAR(32)) AS TABLE_TYPE, CAST(NULL AS VARCHAR(254)) AS REMARKS"
                        + " FROM sys.all_objects o JOIN sys.schemas s ON s.schema_id = o.schema_id"
                        + " WHERE (" + a.get("table_name") + " IS NULL OR o.name LIKE " + a.get("table_name") + ")"
                        + " AND (" + a.get("table_owner") + " IS NULL OR s.name LIKE " + a.get("table_owner") + ")"
                        + " AND " + qualifier + (a.get("table_type").equals("NULL") ? "" : " AND CASE WHEN o.is_ms_shipped = 1"
                        + " THEN 'SYSTEM TABLE' WHEN o.type = 'V' THEN 'VIEW' ELSE 'TABLE' END IN " + a.get("table_type"))
                        + " ORDER BY 4, 1, 2, 3";
            case "sp_fkeys":
                return "SELECT CURRENT_CATALOG AS PKTABLE_QUALIFIER, pk.TABLE_SCHEMA AS PKTABLE_OWNER,"
                        + " pk.TABLE_NAME AS PKTABLE_NAME, pk.COLUMN_NAME AS PKCOLUMN_NAME, CURRENT_CATALOG AS FKTABLE_QUALIFIER,"
                        + " fk.TABLE_SCHEMA AS FKTABLE_OWNER, fk.TABLE_NAME AS FKTABLE_NAME, fk.COLUMN_NAME AS FKCOLUMN_NAME,"
                        + " CAST(fk.ORDINAL_POSITION AS SMALLINT) AS KEY_SEQ, " + rule("UPDATE_RULE") + ", " + rule("DELETE_RULE")
                        + ", rc.CONSTRAINT_NAME AS FK_NAME, rc.UNIQUE_CONSTRAINT_NAME AS PK_NAME,"
                        + " CAST(7 AS SMALLINT) AS DEFERRABILITY FROM INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS rc"
                        + " JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE fk ON fk.CONSTRAINT_SCHEMA = rc.CONSTRAINT_SCHEMA"
                        + " AND fk.CONSTRAINT_NAME = rc.CONSTRAINT_NAME JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE pk"
                        + " ON pk.CONSTRAINT_SCHEMA = rc.UNIQUE_CONSTRAINT_SCHEMA AND pk.CONSTRAINT_NAME = rc.UNIQUE_CONSTRAINT_NAME"
                        + " AND pk.ORDINAL_POSITION = fk.POSITION_IN_UNIQUE_CONSTRAINT WHERE "
                        + filter(a, "pk.TABLE_NAME", "pktable_name") + filter(a, "pk.TABLE_SCHEMA", "pktable_owner")
                        + filter(a, "CURRENT_CATALOG", "pktable_qualifier") + filter(a, "fk.TABLE_NAME", "fktable_name")
                        + filter(a, "fk.TABLE_SCHEMA", "fktable_owner") + filter(a, "CURRENT_CATALOG", "fktable_qualifier")
                        + "TRUE ORDER BY " + (a.get("pktable_name").equals("NULL") ? "1, 2, 3, 9" : "5, 6, 7, 9");
            case "sp_statistics":
                // The table's own row (TYPE 0), then each index column; H2's own indexes for constraints
                // are left out unless they stand for a primary key or unique constraint.
                return "SELECT CURRENT_CATALOG AS TABLE_QUALIFIER, t.TABLE_SCHEMA AS TABLE_OWNER, t.TABLE_NAME,"
                        + " CAST(NULL AS SMALLINT) AS NON_UNIQUE, CAST(NULL AS VARCHAR(128)) AS INDEX_QUALIFIER,"
                        + " CAST(NULL AS VARCHAR(128)) AS INDEX_NAME, CAST(0 AS SMALLINT) AS TYPE,"
                        + " CAST(NULL AS SMALLINT) AS SEQ_IN_INDEX, CAST(NULL AS VARCHAR(128)) AS COLUMN_NAME,"
                        + " CAST(NULL AS CHAR(1)) AS COLLATION, CAST(t.ROW_COUNT_ESTIMATE AS INT) AS CARDINALITY,"
                        + " CAST(NULL AS INT) AS PAGES, CAST(NULL AS VARCHAR(128)) AS FILTER_CONDITION"
                        // quoted, so that it stays H2's view and is not read as SQL Server's (see TdsSession.toH2)
                        + " FROM \"INFORMATION_SCHEMA\".\"TABLES\" t WHERE " + filter(a, "t.TABLE_NAME", "table_name")
                        + filter(a, "t.TABLE_SCHEMA", "table_owner") + qualifier
                        + " UNION ALL SELECT CURRENT_CATALOG, i.TABLE_SCHEMA, i.TABLE_NAME,"
                        + " CAST(CASE WHEN c.IS_UNIQUE THEN 0 ELSE 1 END AS SMALLINT), i.TABLE_NAME,"
                        + " COALESCE(k.CONSTRAINT_NAME, i.INDEX_NAME),"
                        + " CAST(CASE WHEN i.INDEX_TYPE_NAME = 'PRIMARY KEY' THEN 1 ELSE 3 END AS SMALLINT),"
                        + " CAST(c.ORDINAL_POSITION AS SMALLINT), c.COLUMN_NAME,"
                        + " CASE WHEN c.ORDERING_SPECIFICATION = 'DESC' THEN 'D' ELSE 'A' END, NULL, NULL, NULL"
                        + " FROM INFORMATION_SCHEMA.INDEXES i JOIN INFORMATION_SCHEMA.INDEX_COLUMNS c"
                        + " ON c.INDEX_SCHEMA = i.INDEX_SCHEMA AND c.INDEX_NAME = i.INDEX_NAME"
                        + " LEFT JOIN INFORMATION_SCHEMA.TABLE_CONSTRAINTS k ON k.INDEX_SCHEMA = i.INDEX_SCHEMA"
                        + " AND k.INDEX_NAME = i.INDEX_NAME AND k.CONSTRAINT_TYPE IN ('PRIMARY KEY', 'UNIQUE')"
                        + " WHERE (NOT i.IS_GENERATED OR k.CONSTRAINT_NAME IS NOT NULL) AND "
                        + filter(a, "i.TABLE_NAME", "table_name") + filter(a, "i.TABLE_SCHEMA", "table_owner")
                        + filter(a, "COALESCE(k.CONSTRAINT_NAME, i.INDEX_NAME)", "index_name")
                        + "(" + a.get("is_unique") + " IS NULL OR " + a.get("is_unique") + " <> 'Y' OR c.IS_UNIQUE) AND "
                        + qualifier + " ORDER BY 4, 7, 6, 8";
            case "sp_sproc_columns":
            case "sp_sproc_columns_100":
                // H2's user functions (CREATE ALIAS) and their parameters.
                return "SELECT p.SPECIFIC_CATALOG AS PROCEDURE_QUALIFIER, p.SPECIFIC_SCHEMA AS PROCEDURE_OWNER,"
                        + " r.ROUTINE_NAME || ';1' AS PROCEDURE_NAME, '@' || p.PARAMETER_NAME AS COLUMN_NAME,"
                        + " CAST(1 AS SMALLINT) AS COLUMN_TYPE, t.odbc_type AS DATA_TYPE, t.name AS TYPE_NAME,"
                        + " CAST(t.precision AS INT) AS PRECISION, CAST(t.max_length AS INT) AS LENGTH,"
                        + " CAST(t.scale AS SMALLINT) AS SCALE, CAST(10 AS SMALLINT) AS RADIX, CAST(1 AS SMALLINT) AS NULLABLE,"
                        + " CAST(NULL AS VARCHAR(254)) AS REMARKS, CAST(NULL AS VARCHAR(4000)) AS COLUMN_DEF,"
                        + " t.odbc_type AS SQL_DATA_TYPE, CAST(NULL AS SMALLINT) AS SQL_DATETIME_SUB,"
                        + " CAST(p.CHARACTER_OCTET_LENGTH AS INT) AS CHAR_OCTET_LENGTH, p.ORDINAL_POSITION,"
                        + " CAST('YES' AS VARCHAR(254)) AS IS_NULLABLE, t.ss_data_type AS SS_DATA_TYPE"
                        + " FROM INFORMATION_SCHEMA.PARAMETERS p JOIN INFORMATION_SCHEMA.ROUTINES r"
                        + " ON r.SPECIFIC_SCHEMA = p.SPECIFIC_SCHEMA AND r.SPECIFIC_NAME = p.SPECIFIC_NAME"
                        + " JOIN sys.tds_types t ON t.name = sys.tds_type_name(NULL, NULL, p.DATA_TYPE)"
                        + " WHERE p.SPECIFIC_SCHEMA NOT IN ('INFORMATION_SCHEMA', 'sys')"
                        + " AND (" + a.get("procedure_name") + " IS NULL OR r.ROUTINE_NAME LIKE " + a.get("procedure_name") + ")"
                        + " AND (" + a.get("procedure_owner") + " IS NULL OR p.SPECIFIC_SCHEMA LIKE " + a.get("procedure_owner") + ")"
                        + " AND (" + a.get("column_name") + " IS NULL OR '@' || p.PARAMETER_NAME LIKE " + a.get("column_name") + ")"
                        + " UNION ALL " + TdsProcedures.columnsQuery(a, qualifier) + " ORDER BY 1, 2, 3, ORDINAL_POSITION";
            default:
                return null;
        }
    }

    /** "column = value AND " for a given argument, else "". */
    private static String filter(Map<String, String> a, String column, String parameter) {
        return a.get(parameter).equals("NULL") ? "" : column + " = " + a.get(parameter) + " AND ";
    }

    /** An ODBC referential action: 0 cascade, 1 no action, 2 set null, 3 set default. */
    private static String rule(String column) {
        return "CAST(CASE rc." + column + " WHEN 'CASCADE' THEN 0 WHEN 'SET NULL' THEN 2 WHEN 'SET DEFAULT' THEN 3"
                + " ELSE 1 END AS SMALLINT) AS " + column;
    }

    /** sp_columns and sp_columns_100 (with the SS_ columns); the names may be LIKE patterns. */
    private static String columnsQuery(Map<String, String> a, String qualifier, boolean v100) {
        String dateTypes = "('date', 'time', 'datetime2', 'datetimeoffset', 'datetime', 'smalldatetime')";
        String charTypes = "('char', 'varchar', 'nchar', 'nvarchar', 'binary', 'varbinary', 'text', 'ntext', 'image',"
                + " 'xml', 'sql_variant', 'timestamp', 'sysname')";
        return "SELECT CURRENT_CATALOG AS TABLE_QUALIFIER, s.name AS TABLE_OWNER, o.name AS TABLE_NAME,"
                + " c.name AS COLUMN_NAME, t.odbc_type AS DATA_TYPE,"
                + " CAST(t.name || CASE WHEN c.is_identity = 1 THEN ' identity' ELSE '' END AS VARCHAR(128)) AS TYPE_NAME,"
                + " CAST(CASE WHEN c.max_length = -1 THEN " + (v100 ? "0" : "2147483647")
                + " WHEN t.name IN ('nchar', 'nvarchar') THEN c.max_length / 2"
                + " WHEN t.name IN ('char', 'varchar', 'binary', 'varbinary') THEN c.max_length"
                + " WHEN t.name = 'float' THEN 15 WHEN t.name = 'real' THEN 7 WHEN t.name = 'uniqueidentifier' THEN 36"
                + " ELSE c.precision END AS INT) AS PRECISION,"
                + " CAST(CASE WHEN c.max_length = -1 THEN " + (v100 ? "0" : "2147483647")
                + " WHEN t.name IN ('decimal', 'numeric') THEN c.precision + 2"
                + " WHEN t.name IN ('datetime', 'smalldatetime') THEN 16 WHEN t.name IN " + dateTypes + " THEN 2 * c.precision"
                + " ELSE c.max_length END AS INT) AS LENGTH,"
                + " CAST(CASE WHEN t.name IN " + charTypes + " OR t.name IN ('float', 'real', 'date', 'uniqueidentifier')"
                + " THEN NULL ELSE c.scale END AS SMALLINT) AS SCALE,"
                + " CAST(CASE WHEN t.precision > 0 AND t.name NOT IN " + dateTypes + " THEN 10 END AS SMALLINT) AS RADIX,"
                + " CAST(CASE WHEN c.is_nullable = 1 THEN 1 ELSE 0 END AS SMALLINT) AS NULLABLE,"
                + " CAST(NULL AS VARCHAR(254)) AS REMARKS, d.definition AS COLUMN_DEF,"
                + " CAST(CASE WHEN t.name IN " + dateTypes + " AND t.odbc_type > 0 THEN 9 ELSE t.odbc_type END AS SMALLINT)"
                + " AS SQL_DATA_TYPE, CAST(CASE WHEN t.name = 'date' THEN 1 WHEN t.name IN " + dateTypes
                + " AND t.odbc_type > 0 THEN 3 END AS SMALLINT) AS SQL_DATETIME_SUB,"
                + " CAST(CASE WHEN t.name IN " + charTypes + " AND c.max_length > 0 THEN c.max_length END AS INT)"
                + " AS CHAR_OCTET_LENGTH, c.column_id AS ORDINAL_POSITION,"
                + " CAST(CASE WHEN c.is_nullable = 1 THEN 'YES' ELSE 'NO' END AS VARCHAR(254)) AS IS_NULLABLE,"
                + (v100 ? " CAST(0 AS SMALLINT) AS SS_IS_SPARSE, CAST(0 AS SMALLINT) AS SS_IS_COLUMN_SET,"
                        + " CAST(CASE WHEN c.is_computed = 1 THEN 1 ELSE 0 END AS SMALLINT) AS SS_IS_COMPUTED,"
                        + " CAST(CASE WHEN c.is_identity = 1 THEN 1 ELSE 0 END AS SMALLINT) AS SS_IS_IDENTITY,"
                        + " CAST(NULL AS VARCHAR(128)) AS SS_UDT_CATALOG_NAME, CAST(NULL AS VARCHAR(128)) AS SS_UDT_SCHEMA_NAME,"
                        + " CAST(NULL AS VARCHAR(128)) AS SS_UDT_ASSEMBLY_TYPE_NAME,"
                        + " CAST(NULL AS VARCHAR(128)) AS SS_XML_SCHEMACOLLECTION_CATALOG_NAME,"
                        + " CAST(NULL AS VARCHAR(128)) AS SS_XML_SCHEMACOLLECTION_SCHEMA_NAME,"
                        + " CAST(NULL AS VARCHAR(128)) AS SS_XML_SCHEMACOLLECTION_NAME," : "")
                + " t.ss_data_type AS SS_DATA_TYPE"
                + " FROM sys.all_objects o JOIN sys.schemas s ON s.schema_id = o.schema_id"
                + " JOIN sys.all_columns c ON c.object_id = o.object_id"
                + " JOIN sys.tds_types t ON t.user_type_id = c.user_type_id"
                + " LEFT JOIN sys.default_constraints d ON d.object_id = c.default_object_id AND c.default_object_id <> 0"
                + " WHERE o.name LIKE " + a.get("table_name")
                + " AND (" + a.get("table_owner") + " IS NULL OR s.name LIKE " + a.get("table_owner") + ")"
                + " AND (" + a.get("column_name") + " IS NULL OR c.name LIKE " + a.get("column_name") + ")"
                + " AND " + qualifier + " ORDER BY 2, 3, ORDINAL_POSITION";
    }
}
