package VelreBex;

/**
 * One option of a component by name: a query when it has no value, else the value to set.
 */
public class PropertyAccessor
{
    private final String name;
    private final String value;

    public PropertyAccessor(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public boolean isNamed(String option) {
        return name.equalsIgnoreCase(option);
    }

    public boolean isQuery() {
        return value == null;
    }

    public String getString() {
        return value;
    }

    public boolean is(String option) {
        return isNamed(option);
    }

    public boolean isGet() {
        return isQuery();
    }

    public int getInt() {
        return Integer.parseInt(value.trim());
    }

    public boolean getBoolean() {
        return StringUtil.toBoolean(value, false);
    }

    public boolean matches(String option) {
        return isNamed(option);
    }

    public boolean isRead() {
        return isQuery();
    }
}
