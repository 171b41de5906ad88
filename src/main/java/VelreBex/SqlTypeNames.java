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
}
