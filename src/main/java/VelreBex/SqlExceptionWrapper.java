package VelreBex;

import java.sql.SQLException;

/**
 * Carries an {@link SQLException} through code that only throws unchecked exceptions.
 */
public class SqlExceptionWrapper extends RuntimeException
{
  private final SQLException sqlException;

  public SqlExceptionWrapper(SQLException sqlException)
  {
    super(sqlException.getMessage(), sqlException);
    this.sqlException = sqlException;
  }

  public SQLException getSqlException() { return sqlException; }
}
