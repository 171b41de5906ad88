package VelreBex;

/**
 * The typed value of a literal (Bounds), as Expression.getLiteral gives it.
 */
interface LiteralValue
{
  DataType getType();

  // The value as text, or the default when there is none.
  String asString(String defaultValue);
}
