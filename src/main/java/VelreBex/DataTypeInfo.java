package VelreBex;

/**
 * A data type: its java.sql.Types code (the evaluator calls it sqlType), its name, its precision (the
 * column size) and its scale.
 */
class DataTypeInfo
{
    final int jdbcType;
    final int sqlType;
    final String typeName;
    final int precision;
    final int scale;

    DataTypeInfo(int jdbcType, String typeName, int precision, int scale)
    {
        this.jdbcType = this.sqlType = jdbcType;
        this.typeName = typeName;
        this.precision = precision;
        this.scale = scale;
    }
}
