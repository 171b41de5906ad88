package VelreBex;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

/**
 * The string helpers of {@link StringUtil}, under the name that the codec and engine files use.
 */
public class ExceptionFormatter extends StringUtil
{
  /** The value, or the fallback when the value is empty. */
  public static String ifEmpty(String value, String fallback)
  {
    return orDefault(value, fallback);
  }

  /** The integer the text starts with (after white space), else the fallback. */
  public static int parseIntOrDefault(String text, int fallback)
  {
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("^\\s*([-+]?\\d+)").matcher(text == null ? "" : text);
    return m.find() ? parseInt(m.group(1), fallback) : fallback;
  }

  /** Whether one of the values equals the value without regard to case. */
  public static boolean containsIgnoreCase(String[] values, String value)
  {
    for (String item : values)
    {
      if (equalsIgnoreCase(item, value)) return true;
    }
    return false;
  }

  /** The UTF-8 bytes of the text in base64. */
  public static String encodeBase64(String text)
  {
    return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
  }

  public static String newGuid()
  {
    return UUID.randomUUID().toString();
  }

  /** The exception as a log line: its class and message. */
  public static String format(Exception e)
  {
    return e.getClass().getSimpleName() + ": " + ChannelException.formatMessage(e);
  }

  public static java.util.Enumeration enumerateKeys(java.util.Map map)
  {
    return java.util.Collections.enumeration(map.keySet());
  }

  /** The slot index as the decimal name it is kept under. */
  public static String formatIndex(int index)
  {
    return Integer.toString(index);
  }
}
