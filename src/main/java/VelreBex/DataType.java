package VelreBex;

/**
 * The type of a literal value in a statement; UNKNOWN is text written as it is (a type name, a date part).
 */
public enum DataType
{
  NULL, NUMBER, STRING, DATETIME, BOOLEAN, UNKNOWN
}
