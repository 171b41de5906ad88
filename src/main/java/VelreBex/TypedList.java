package VelreBex;

/** A list whose subclasses read its items as one type. */
class TypedList
{
    protected java.util.List<Object> items = new java.util.ArrayList<Object>();
}
