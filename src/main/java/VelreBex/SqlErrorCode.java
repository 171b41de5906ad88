/*
 * Pairs a numeric error code with a SQLSTATE string and a message, and predefines shared constants
 * for common failures. The constants start with empty messages; withMessage builds a new instance
 * with the same code and state instead of altering a shared one.
 */
package VelreBex;

public class SqlErrorCode
{
    public static SqlErrorCode GENERAL_ERROR;
    public static SqlErrorCode MEMORY_ERROR;
    public static SqlErrorCode COMMUNICATION_LINK_FAILURE;
    public static SqlErrorCode SYNTAX_ERROR;
    public static SqlErrorCode COMMAND_NOT_ALLOWED;
    public static SqlErrorCode CONNECTION_LOST;
    public static SqlErrorCode UNSUPPORTED_FEATURE;
    public static SqlErrorCode ACCESS_DENIED;
    public static SqlErrorCode CLIENT_ERROR;
    public static SqlErrorCode COMMAND_NOT_SUPPORTED;
    /**
     * Set only in the constructor, with getters and no setters, so an instance does not change
     * after it is built.
     */
    private int errorCode;
    private String sqlState;
    private String message;
    
    public SqlErrorCode(final int errorCode, final String sqlState, final String message) {
        this.errorCode = errorCode;
        this.sqlState = sqlState;
        this.message = message;
    }
    
    public int getErrorCode() {
        return this.errorCode;
    }
    
    public String getSqlState() {
        return this.sqlState;
    }
    
    public String getMessage() {
        return this.message;
    }
    
    /**
     * Leaves this object unchanged; for example, SYNTAX_ERROR.withMessage(m) yields code 1064,
     * state 42000 and message m.
     */
    public SqlErrorCode withMessage(final String s) {
        return new SqlErrorCode(this.errorCode, this.sqlState, s);
    }
    
    static {
        // Several codes share state 42000 and two share 08S01, so telling these cases apart needs
        // getErrorCode rather than getSqlState.
        SqlErrorCode.GENERAL_ERROR = new SqlErrorCode(1003, "HY000", "");
        SqlErrorCode.MEMORY_ERROR = new SqlErrorCode(1037, "HY001", "");
        SqlErrorCode.COMMUNICATION_LINK_FAILURE = new SqlErrorCode(1043, "08S01", "");
        SqlErrorCode.SYNTAX_ERROR = new SqlErrorCode(1064, "42000", "");
        SqlErrorCode.COMMAND_NOT_ALLOWED = new SqlErrorCode(1148, "42000", "");
        SqlErrorCode.CONNECTION_LOST = new SqlErrorCode(1047, "08S01", "");
        SqlErrorCode.UNSUPPORTED_FEATURE = new SqlErrorCode(1314, "0A000", "");
        SqlErrorCode.ACCESS_DENIED = new SqlErrorCode(1045, "28000", "");
        SqlErrorCode.CLIENT_ERROR = new SqlErrorCode(2001, "42000", "");
        SqlErrorCode.COMMAND_NOT_SUPPORTED = new SqlErrorCode(1149, "42000", "");
    }
}
