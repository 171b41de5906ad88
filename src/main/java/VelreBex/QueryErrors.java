package VelreBex;

import java.sql.SQLException;

/**
 * The errors of statement translation, by code.
 */
final class QueryErrors
{
  private QueryErrors()
  {
  }

  static SQLException fromCode(int code)
  {
    String text = code == 403 ? "A query with both a limit and an offset must have an ORDER BY clause."
        : "The query cannot be translated (error " + code + ").";
    return new SQLException(text, "42000", code);
  }
}
