package VelreBex;

import java.math.BigDecimal;

/**
 * A side of a range predicate: the column it bounds, of the table the key names, and the limit, held as the SQL
 * type the numeric value gives (numbers as decimals, dates as timestamps, the rest as text); it is active when the
 * limit is known. The offset is the column's place in the row.
 */
class Interval implements BaseInterval, Cloneable
{
  private final SelectColumn column;
  private final String key;
  private Object limit;
  private int numericValue;
  private int offset;

  Interval(SelectColumn column, String key, Object limit, int sqlType, int offset)
  {
    this.column = column;
    this.key = key;
    this.limit = limit;
    this.offset = offset;
    setNumericValue(sqlType);
  }

  public SelectColumn getColumn() { return column; }

  public String getKey() { return key; }

  public boolean isActive() { return limit != null; }

  public int getNumericValue() { return numericValue; }

  // Holds the limit as the SQL type; text that is no number fails as a number.
  public void setNumericValue(int sqlType)
  {
    numericValue = sqlType;
    if (limit == null) return;
    switch (sqlType)
    {
      case -7: case -6: case -5: case 2: case 3: case 4: case 5: case 6: case 7: case 8:
        limit = limit instanceof Boolean ? BigDecimal.valueOf((Boolean) limit ? 1 : 0) : new BigDecimal(limit.toString().trim());
        break;
      case 91: case 92: case 93:
        if (limit instanceof java.util.Date) limit = new java.sql.Timestamp(((java.util.Date) limit).getTime());
        break;
      default:
        limit = limit.toString();
    }
  }

  public int getOffset() { return offset; }

  public void setOffset(int offset) { this.offset = offset; }

  public Interval copy()
  {
    try { return (Interval) clone(); }
    catch (CloneNotSupportedException e) { throw new IllegalStateException(e); }
  }

  // Limits of one kind compare as that kind (numbers by value), others as text.
  @Override
  @SuppressWarnings("unchecked")
  public int compareWith(ComparableValue other, Event context)
  {
    Object a = limit, b = ((Interval) other).limit;
    if (a instanceof Comparable && b != null && a.getClass() == b.getClass()) return ((Comparable<Object>) a).compareTo(b);
    return String.valueOf(a).compareTo(String.valueOf(b));
  }
}
