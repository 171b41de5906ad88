package VelreBex;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * The TDS type of a parameter from its java.sql.Types code, the declaration that names it in an
 * sp_executesql parameter list, and the precision and scale of a number's text.
 */
final class SqlTypeMapper
{
    /**
     * A fresh TDS type for the JDBC type; a date goes as DATETIMEN(4), which the value encoder
     * writes as a DATE.
     */
    static SqlDataType toDbValueType(int jdbcType)
    {
        SqlDataType type;
        long length;
        switch (jdbcType)
        {
            case Types.BIT:
            case Types.BOOLEAN: type = SqlDataType.BITN_TYPE; length = 1; break;
            case Types.TINYINT: type = SqlDataType.INTN_TYPE; length = 1; break;
            case Types.SMALLINT: type = SqlDataType.INTN_TYPE; length = 2; break;
            case Types.INTEGER: type = SqlDataType.INTN_TYPE; length = 4; break;
            case Types.BIGINT: type = SqlDataType.INTN_TYPE; length = 8; break;
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE: type = SqlDataType.FLOATN_TYPE; length = 8; break;
            case Types.DECIMAL:
            case Types.NUMERIC: type = SqlDataType.DECIMALN_TYPE; length = 17; break;
            case Types.DATE: type = SqlDataType.DATETIMEN_TYPE; length = 4; break;
            case Types.TIME:
            case Types.TIMESTAMP: type = SqlDataType.DATETIMEN_TYPE; length = 8; break;
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR: type = SqlDataType.BIGCHAR_TYPE; length = 8000; break;
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY: type = SqlDataType.BIGVARBINARY_TYPE; length = 8000; break;
            default: type = SqlDataType.NVARCHAR_TYPE; length = 8000; break;
        }
        SqlDataType result = type.copy();
        result.maxLength = length;
        return result;
    }

    /**
     * {precision, scale} of a number's text; {0, 0} for other text.
     */
    static int[] parsePrecisionScale(String text)
    {
        try
        {
            BigDecimal number = new BigDecimal(text.trim());
            if (number.scale() < 0) number = number.setScale(0);
            return new int[] { Math.max(number.precision(), number.scale()), number.scale() };
        }
        catch (RuntimeException e)
        {
            return new int[] { 0, 0 };
        }
    }

    /**
     * The declaration of the parameter as {@link #toDbValueType} and the value give it.
     */
    static String toSqlTypeNameWithLength(int jdbcType, Parameter parameter)
    {
        SqlDataType type = toDbValueType(jdbcType);
        String text = parameter.getTypeSpec();
        int length = declaredLength(parameter);
        switch (type.typeId)
        {
            case 104: return "bit";
            case 38: return type.maxLength == 1 ? "tinyint" : type.maxLength == 2 ? "smallint" : type.maxLength == 4 ? "int" : "bigint";
            case 109: return "float";
            case 106:
                int[] precisionScale = parsePrecisionScale(text);
                return "decimal(" + Math.max(1, precisionScale[0]) + "," + precisionScale[1] + ")";
            case 111: return jdbcType == Types.DATE ? "date" : jdbcType == Types.TIME ? "time" : "datetime";
            case 175: return "char(" + length + ")";
            case 165: return "varbinary(max)";
            default: return "nvarchar(" + length + ")";
        }
    }

    /**
     * The length the declaration gives a text parameter: its value's, at least 1 (a NULL's too).
     */
    static int declaredLength(Parameter parameter)
    {
        String text = parameter.getTypeSpec();
        return Math.max(1, text == null ? 0 : text.length());
    }
}
