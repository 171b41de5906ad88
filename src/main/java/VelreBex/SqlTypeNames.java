package VelreBex;

/**
 * SQL Server type names and their TDS type ids (the nullable forms, which carry NULL).
 */
final class SqlTypeNames
{
    private static final String[] NAMES = { "bit", "tinyint", "smallint", "int", "bigint", "real", "float", "decimal", "numeric",
        "money", "smallmoney", "date", "time", "datetime2", "datetimeoffset", "datetime", "smalldatetime", "char", "varchar",
        "nchar", "nvarchar", "binary", "varbinary", "uniqueidentifier" };
    private static final int[] IDS = { 104, 38, 38, 38, 38, 109, 109, 106, 108,
        110, 110, 40, 41, 42, 43, 111, 111, 175, 167,
        239, 231, 173, 165, 36 };

    static String[] names()
    {
        return NAMES.clone();
    }

    static int toTypeId(String typeName)
    {
        for (int i = 0; i < NAMES.length; i++)
        {
            if (NAMES[i].equalsIgnoreCase(typeName == null ? "" : typeName.trim())) return IDS[i];
        }
        throw new OperationException("TypeName", "The data type '" + typeName + "' is not supported.");
    }

    /** The SQL Server type name of a java.sql.Types code. */
    static String getTypeName(int jdbcType)
    {
        switch (jdbcType)
        {
            case java.sql.Types.BIT:
            case java.sql.Types.BOOLEAN: return "bit";
            case java.sql.Types.TINYINT: return "tinyint";
            case java.sql.Types.SMALLINT: return "smallint";
            case java.sql.Types.INTEGER: return "int";
            case java.sql.Types.BIGINT: return "bigint";
            case java.sql.Types.REAL: return "real";
            case java.sql.Types.FLOAT:
            case java.sql.Types.DOUBLE: return "float";
            case java.sql.Types.DECIMAL: return "decimal";
            case java.sql.Types.NUMERIC: return "numeric";
            case java.sql.Types.DATE: return "date";
            case java.sql.Types.TIME: return "time";
            case java.sql.Types.TIMESTAMP: return "datetime2";
            case java.sql.Types.TIMESTAMP_WITH_TIMEZONE: return "datetimeoffset";
            case java.sql.Types.CHAR: return "char";
            case java.sql.Types.VARCHAR:
            case java.sql.Types.LONGVARCHAR: return "varchar";
            case java.sql.Types.NCHAR: return "nchar";
            case java.sql.Types.NVARCHAR:
            case java.sql.Types.LONGNVARCHAR: return "nvarchar";
            case java.sql.Types.BINARY: return "binary";
            case java.sql.Types.VARBINARY:
            case java.sql.Types.LONGVARBINARY: return "varbinary";
            default: throw new OperationException("TypeName", "The SQL type " + jdbcType + " has no type name.");
        }
    }
}
