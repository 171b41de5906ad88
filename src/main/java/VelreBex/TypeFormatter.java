package VelreBex;

/**
 * Writes a column type with its size and scale, as in CREATE TABLE.
 */
final class TypeFormatter
{
  private TypeFormatter()
  {
  }

  // type, type(size) or type(size,scale); a size of 0 or less is not written.
  static String format(String type, int size, int scale)
  {
    if (size <= 0) return type;
    return type + "(" + size + (scale > 0 ? "," + scale : "") + ")";
  }
}
