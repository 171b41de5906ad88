package VelreBex;

/**
 * Makes the TDS type of a column from its type id and sizes.
 */
final class SqlDataTypeFactory
{
    static SqlDataType create(int typeId, long tdsVersion, long maxLength, short precision, short scale, boolean nullable)
    {
        SqlDataType type = new SqlDataType();
        type.typeId = typeId;
        type.maxLength = maxLength;
        type.precision = precision;
        type.scale = scale;
        return type;
    }
}
