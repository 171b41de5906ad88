package VelreBex;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The list that statements, expressions and parameters are kept in.
 */
public class ExprList<T> extends ArrayList<T>
{
    public ExprList()
    {
    }

    public ExprList(int capacity)
    {
        super(capacity);
    }

    public ExprList(Collection<? extends T> items)
    {
        super(items);
    }
}
