package VelreBex;

public interface StatementHandler
{
    Object execute(Scope context, Cursor cursor) throws Exception;

    DataTypeInfo getTypeInfo(Scope context) throws Exception;

    Function getFunction(Scope context) throws Exception;

    boolean isSupported() throws Exception;

    /** {@link #execute} under the name the call nodes use. */
    default Object evaluate(Scope context, Cursor cursor) throws Exception
    {
        return execute(context, cursor);
    }

    /** {@link #getTypeInfo} under the name the call nodes use. */
    default DataTypeInfo getResultType(Scope context) throws Exception
    {
        return getTypeInfo(context);
    }
}
