package VelreBex;

/**
 * Writes SQL string literals.
 */
final class SqlLiteral
{
  private SqlLiteral()
  {
  }

  // 'value', with each ' doubled.
  static void appendQuoted(StringBuilder sb, String value)
  {
    sb.append('\'').append(value.replace("'", "''")).append('\'');
  }
}
