package VelreBex;

/**
 * The type of a literal value under the collector's name: the DataType constants, which implement it.
 */
interface ValueType
{
  DataType NULL = DataType.NULL, NUMBER = DataType.NUMBER, STRING = DataType.STRING, DATETIME = DataType.DATETIME,
      UNKNOWN = DataType.UNKNOWN;
}
