/*
 * Function-call node that serves as a named identifier, passing its name as both constructor
 * arguments. Name matching ignores case, and a null or empty candidate never matches. It reports
 * itself writable and has no default value.
 */
package VelreBex;

public class NamedIdentifier extends FunctionCall implements Identifiable {

    private final String name;

    public NamedIdentifier(String name) {
        super(name, name);
        this.name = name;
    }

    @Override
    public Object clone() {
        // Rebuilds from the stored name, then copies the remaining state from this node through
        // copyFrom.
        NamedIdentifier fn = new NamedIdentifier(name);
        fn.copyFrom(this);
        return fn;
    }

    @Override
    public boolean matchesName(String name) {
        if (!StringUtil.isNullOrEmpty(name)) {
            return name.equalsIgnoreCase(getName());
        }
        return false;
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public Bounds getDefaultValue() {
        return null;
    }

}
