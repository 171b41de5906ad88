package VelreBex;

import java.sql.Types;

/**
 * A statement parameter: its name, SQL type (java.sql.Types) and value.
 */
public class Parameter implements Cloneable
{
    private final String name;
    private int type;
    private Object value;

    public Parameter(String name, int type, Object value)
    {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    // A text parameter, such as a catalog, schema or table name.
    public Parameter(String name, String value)
    {
        this(name, Types.NVARCHAR, value);
    }

    public String getName() { return this.name; }

    public int getType() { return this.type; }

    public int getDataType() { return this.type; }

    public void setType(int type) { this.type = type; }

    public Object getValue() { return this.value; }

    public void setValue(Object value) { this.value = value; }

    /**
     * The value as text: bytes as hex digits, a java.util.Date as yyyy-MM-dd HH:mm:ss.SSS, others by toString
     * (java.sql dates, times and timestamps give their JDBC escape forms).
     */
    public String getStringValue()
    {
        if (this.value instanceof byte[])
        {
            StringBuilder hex = new StringBuilder();
            for (byte b : (byte[]) this.value) hex.append(String.format("%02X", b & 0xFF));
            return hex.toString();
        }
        if (this.value != null && this.value.getClass() == java.util.Date.class)
            return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format((java.util.Date) this.value);
        return this.value == null ? null : this.value.toString();
    }

    @Override
    public Object clone()
    {
        return new Parameter(this.name, this.type, this.value);
    }

    // The value's text, which the Always Encrypted path sizes and reads precision and scale from.
    public String getTypeSpec() { return getStringValue(); }
}
