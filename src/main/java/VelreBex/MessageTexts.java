package VelreBex;

/**
 * The row reader's name for the "not supported" message.
 */
public class MessageTexts extends ErrorMessages
{
  public static String get(String what)
  {
    return unsupported(what);
  }
}
