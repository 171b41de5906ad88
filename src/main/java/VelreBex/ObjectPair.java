package VelreBex;

/** Two values and the kind of pair they make. */
public class ObjectPair
{
    public final Object left, right;
    public final int kind;

    public ObjectPair(Object left, Object right, int kind) {
        this.left = left;
        this.right = right;
        this.kind = kind;
    }
}
