package VelreBex;

public interface StatementHandler
{
    Object execute(Scope context, Cursor cursor) throws Exception;

    DataTypeInfo getTypeInfo(Scope context) throws Exception;

    Function getFunction(Scope context) throws Exception;

    boolean isSupported() throws Exception;
}
