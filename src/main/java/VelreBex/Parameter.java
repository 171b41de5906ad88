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

    public String getStringValue() { return this.value == null ? null : this.value.toString(); }

    @Override
    public Object clone()
    {
        return new Parameter(this.name, this.type, this.value);
    }
}
