package VelreBex;

/**
 * Writes SQL string literals.
 */
final class SqlLiteral
{
  private SqlLiteral()
  {
  }

  // 'value', with each ' doubled; N'value' when it has characters outside ASCII, which a code page may not hold.
  static void appendQuoted(StringBuilder sb, String value)
  {
    if (!value.matches("\\p{ASCII}*")) sb.append('N');
    sb.append('\'').append(value.replace("'", "''")).append('\'');
  }
}
