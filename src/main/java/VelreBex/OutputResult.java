package VelreBex;

/**
 * The output of a procedure call: its output parameters and its return value.
 */
public interface OutputResult
{
    PrivilegeInfo[] getPrivileges();

    Object getOutputParameter(String name, int sqlType) throws Exception;

    Object getReturnValue(int sqlType) throws Exception;
}
