package VelreBex;

import java.sql.ClientInfoStatus;
import java.sql.SQLClientInfoException;
import java.util.Hashtable;

/**
 * Client info that could not be set, with the reason of each property that failed.
 */
public class ClientInfoFailure extends OperationException
{
  private final Hashtable<String, ClientInfoStatus> failedProperties;

  public ClientInfoFailure(String code, String message, Hashtable<String, ClientInfoStatus> failedProperties, Throwable cause)
  {
    super(code, message, cause);
    this.failedProperties = failedProperties;
  }

  public SQLClientInfoException toException()
  {
    return new SQLClientInfoException(getMessage(), failedProperties, getCause());
  }
}
