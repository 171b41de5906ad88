/*
 * A list of Parameter expressions with a shared EMPTY instance and an element-wise clone.
 */
package VelreBex;

public final class ParameterList extends ExprList<Parameter> {
    public static ParameterList EMPTY = new ParameterList();

    public ParameterList() {
    }

    public ParameterList(int capacity) {
        super(capacity);
    }

    @Override
    public Object clone() {
        // The copy is presized to this list's size, and each element is cloned rather than shared.
        ParameterList newList = new ParameterList(size());
        for (Parameter p : this) {
            newList.add((Parameter) p.clone());
        }
        return newList;
    }
}
