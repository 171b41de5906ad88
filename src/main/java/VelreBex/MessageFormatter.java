package VelreBex;

/**
 * {@link ErrorFactory}'s message formatting under the name the session files use.
 */
public class MessageFormatter extends ErrorFactory
{
  /** The text as the bundle gives it, with each argument in the place of its {n}. */
  public static String format(Messages bundle, String text, Object[] args) { return format(bundle.getText(text), args); }
}
