package VelreBex;

/** The value a named script or SQL variable holds in a scope. */
class VariableValue
{
    private final Object value;
    
    public VariableValue(final Object value) {
        this.value = value;
    }
    
    public Object getValue() {
        return this.value;
    }
}
