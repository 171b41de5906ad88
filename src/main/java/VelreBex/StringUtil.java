package VelreBex;

/**
 * The string and text helpers. Callers also reach them as {@link StringUtil2}, {@link TextUtil} and
 * {@link ExceptionFormatter}.
 */
public class StringUtil
{
  /**
   * Parses an integer; an empty value gives the default.
   *
   * @throws OperationException when the value is not an integer.
   */
  public static int parseInt(String value, int defaultValue)
  {
    if (value == null || value.trim().length() == 0) return defaultValue;
    try
    {
      return Integer.parseInt(value.trim());
    }
    catch (NumberFormatException e)
    {
      throw new OperationException("NumberFormat", "'" + value + "' is not an integer.", e);
    }
  }

  /**
   * Puts the value in the place of {0} in the pattern.
   */
  public static String applyPattern(String pattern, String value)
  {
    return pattern == null ? value : pattern.replace("{0}", value == null ? "" : value);
  }

  public static String getSystemProperty(String name, String defaultValue)
  {
    try
    {
      return System.getProperty(name, defaultValue);
    }
    catch (SecurityException e)
    {
      return defaultValue;
    }
  }

  public static String describe(Throwable exception) { return ErrorCodeException.describe(exception); }

  /**
   * The message of an exception, or its class name where it has none.
   */
  public static String toMessage(Throwable exception)
  {
    String message = describe(exception);
    return message == null || message.length() == 0 ? exception.getClass().getName() : message;
  }

  public static boolean isEmpty(String value) { return value == null || value.length() == 0; }

  public static boolean textEquals(String a, String b) { return a == null ? b == null : a.equalsIgnoreCase(b); }

  /**
   * Splits on every occurrence of the separator, taken literally; empty pieces are kept.
   */
  public static String[] split(String value, String separator)
  {
    java.util.List<String> parts = new java.util.ArrayList<String>();
    int start = 0;
    for (int at = value.indexOf(separator); at >= 0; at = value.indexOf(separator, start))
    {
      parts.add(value.substring(start, at));
      start = at + separator.length();
    }
    parts.add(value.substring(start));
    return parts.toArray(new String[parts.size()]);
  }

  public static byte[] getBytes(String value, String charsetName)
  {
    return value.getBytes(java.nio.charset.Charset.forName(charsetName));
  }

  /**
   * The low {@code length} bytes of the value, least significant first.
   */
  public static byte[] toBytes(long value, int length)
  {
    byte[] bytes = new byte[length];
    for (int i = 0; i < length; i++) bytes[i] = (byte) (value >>> (8 * i));
    return bytes;
  }
}
