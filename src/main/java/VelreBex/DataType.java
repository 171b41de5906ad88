package VelreBex;

/**
 * The type of a literal value in a statement.
 */
public enum DataType
{
  NULL, NUMBER, STRING, DATETIME
}
