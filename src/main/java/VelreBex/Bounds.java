package VelreBex;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A typed value of a statement: a literal, or a parameter's bound value.
 */
public class Bounds
{
  private final DataType type;
  private final Object value;

  public Bounds(DataType type, Object value)
  {
    this.type = type;
    this.value = value;
  }

  // No value.
  public static Bounds empty()
  {
    return new Bounds(DataType.NULL, null);
  }

  public DataType getType() { return type; }

  public Object getValue() { return value; }

  public String format(String pattern)
  {
    return formatLocalized(pattern, Locale.ROOT);
  }

  /**
   * The value as text; a date with the pattern given, or as yyyy-MM-dd HH:mm:ss.SSS when it is empty.
   */
  public String formatLocalized(String pattern, Locale locale)
  {
    if (value instanceof java.util.Date && !(value instanceof java.sql.Date) && !(value instanceof java.sql.Time))
    {
      String p = pattern == null || pattern.length() == 0 ? "yyyy-MM-dd HH:mm:ss.SSS" : pattern;
      return new SimpleDateFormat(p, locale).format((java.util.Date) value);
    }
    return value == null ? null : value.toString();
  }

  public String render(String pattern)
  {
    return format(pattern);
  }
}
