package VelreBex;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A typed value of a statement: a literal, or a parameter's bound value.
 */
public class Bounds implements LiteralValue
{
  private final DataType type;
  private final Object value;
  private final int sqlType;
  private Bounds lower;
  private Bounds upper;

  public Bounds(DataType type, Object value)
  {
    this.type = type;
    this.value = value;
    this.sqlType = type == DataType.BOOLEAN ? 16 : type == DataType.NUMBER ? 2 : type == DataType.STRING ? 12
        : type == DataType.DATETIME ? 93 : type == DataType.NULL ? 0 : 1111;
  }

  // A value of a java.sql.Types type; the third argument (a format) is not used.
  public Bounds(int sqlType, Object value, Object format)
  {
    this.type = value == null ? DataType.NULL : sqlType == 16 ? DataType.BOOLEAN : sqlType >= 2 && sqlType <= 8 || sqlType == -5
        || sqlType == -6 ? DataType.NUMBER : sqlType >= 91 && sqlType <= 93 ? DataType.DATETIME : DataType.STRING;
    this.value = value;
    this.sqlType = sqlType;
  }

  /** The range of the values from lower to upper, of their type; a null end leaves that side open. format is not used. */
  public Bounds(Bounds lower, Bounds upper, Object format)
  {
    this(lower != null ? lower.type : upper != null ? upper.type : DataType.NULL, null);
    this.lower = lower;
    this.upper = upper;
  }

  /** The range of every value. */
  public static Bounds full()
  {
    return new Bounds(null, null, null);
  }

  public Bounds getLower() { return lower; }

  public Bounds getUpper() { return upper; }

  public DataType getDataType() { return type; }

  public int getSqlType() { return sqlType; }

  // The value as a boolean: TRUE/FALSE or a number other than 0; the default when it is neither.
  public boolean asBoolean(boolean dflt)
  {
    if (value instanceof Boolean) return (Boolean) value;
    String s = value == null ? "" : value.toString().trim();
    if (s.equalsIgnoreCase("true")) return true;
    if (s.equalsIgnoreCase("false")) return false;
    try { return Double.parseDouble(s) != 0; } catch (NumberFormatException e) { return dflt; }
  }

  public boolean toBoolean(boolean dflt) { return asBoolean(dflt); }

  public boolean matches(boolean b) { return type == DataType.BOOLEAN && asBoolean(!b) == b; }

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

  public String asString(String defaultValue) { return value == null ? defaultValue : format(null); }

  public String render(String pattern)
  {
    return format(pattern);
  }
}
