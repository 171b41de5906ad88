package VelreBex;

/**
 * Makes the driver's messages and the exceptions that carry them. Messages are written in English
 * with {0}, {1} ... where their arguments go. Callers also name it {@link ProtocolException} and
 * {@link TdsErrors}.
 */
public class ErrorFactory
{
  /**
   * The message in the driver's language (English, the only one it ships).
   */
  public static String translate(String text) { return text; }

  public static String translate(String text, Object[] args) { return format(translate(text), args); }

  public static String getText(String text) { return translate(text); }

  /**
   * Puts each argument in the place of its {n}.
   */
  public static String format(String text, Object... args)
  {
    if (text == null || args == null) return text;
    StringBuilder sb = new StringBuilder(text.length() + 16);
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      int close = c == '{' ? text.indexOf('}', i) : -1;
      if (close > i + 1)
      {
        try
        {
          int n = Integer.parseInt(text.substring(i + 1, close));
          if (n >= 0 && n < args.length)
          {
            sb.append(args[n]);
            i = close;
            continue;
          }
        }
        catch (NumberFormatException e)
        {
          // not an argument place: keep the text
        }
      }
      sb.append(c);
    }
    return sb.toString();
  }

  public static String localize(String text) { return translate(text); }

  public static OperationException create(String code, String text) { return new OperationException(code, translate(text)); }

  /**
   * An exception with the given code and the formatted message.
   */
  public static OperationException create(String code, String text, Object[] args)
  {
    return new OperationException(code, translate(text, args));
  }
}
