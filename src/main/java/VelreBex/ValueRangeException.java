package VelreBex;

import java.sql.SQLException;

/**
 * A value outside the range the target can store.
 */
public class ValueRangeException extends SQLException
{
  public ValueRangeException(String message)
  {
    super(message, "22008");
  }
}
