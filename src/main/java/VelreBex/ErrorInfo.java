package VelreBex;

public class ErrorInfo
{
	private String sqlState;
	private String message;
	private int errorCode;
	private Throwable cause;
	
	/**
	 * Default constructor.
	 *
	 */
	public ErrorInfo()
	{
		this( null, null, 0, null );
	}
	
	/**
	 * Creates an error object.
	 * 
	 * @param sqlState
	 * @param message
	 * @param errorCode
	 * @param cause
	 */
	public ErrorInfo(String sqlState, String message, int errorCode, Throwable cause)
	{
		this.sqlState = sqlState;
		this.message = message;
		this.errorCode = errorCode;
		this.cause = cause;
	}
	
	/**
	 * Returns the SQL state of the error.
	 * 
	 * @return a valid String or null.
	 */
	public String getSqlState()
	{
		return this.sqlState;
	}
	
	/**
	 * Returns the cause of the error.
	 * 
	 * @return a valid Throwable or null.
	 */
	public Throwable getCause()
	{
		return this.cause;
	}
	
	/**
	 * Returns the message of the error.
	 * 
	 * @return A valid String reference or null.
	 */
	public String getMessage()
	{
		return this.message;
	}

	/**
	 * Returns the error code.
	 */
	public int getErrorCode()
	{
		return this.errorCode;
	}
}
