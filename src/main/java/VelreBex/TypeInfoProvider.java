package VelreBex;

/**
 * Describes a column's data type from its java.sql.Types code and the sizes the server gave; a size of
 * -1 or 0 is one the server left out. The precision it gives is the column size: the declared precision,
 * else the length, else the type's own size; a time or timestamp counts its fraction of a second.
 */
class TypeInfoProvider
{
    DataTypeInfo createDataType(int jdbcType, int length, int precision, int scale)
    {
        int size;
        if (jdbcType == 91) {
            size = TypeSizes.defaultLength(jdbcType);
        }
        else if (jdbcType == 92 || jdbcType == 93) {
            size = (jdbcType == 92 ? 8 : 19) + (scale > 0 ? scale + 1 : 0);
        }
        else if (precision > 0) {
            size = precision;
        }
        else if (length > 0) {
            size = length;
        }
        else {
            size = TypeSizes.defaultLength(jdbcType);
        }
        return new DataTypeInfo(jdbcType, typeName(jdbcType), size, scale < 0 ? 0 : scale);
    }

    private static String typeName(int jdbcType)
    {
        switch (jdbcType) {
            case -7:
            case 16:
                return "bit";
            case -6:
                return "tinyint";
            case 5:
                return "smallint";
            case 4:
                return "int";
            case -5:
                return "bigint";
            case 6:
            case 7:
                return "real";
            case 8:
                return "float";
            case 2:
                return "numeric";
            case 3:
                return "decimal";
            case 1:
                return "char";
            case 12:
                return "varchar";
            case 91:
                return "date";
            case 92:
                return "time";
            case 93:
                return "datetime";
            case -2:
                return "binary";
            case -3:
                return "varbinary";
            case -4:
                return "image";
            case 2000:
                return "table type";
            default:
                return "unknown";
        }
    }
}
