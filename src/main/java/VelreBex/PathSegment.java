package VelreBex;

/** A segment of a hierarchical identifier. */
abstract class PathSegment
{
    public abstract String getType();

    public abstract String getValue();

    public abstract int getKind();

    public abstract IndexOperand getOperand();

    public abstract IndexOperand getIndex();
}
