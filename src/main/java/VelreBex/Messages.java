package VelreBex;

/**
 * The driver's message texts; English is the only language it ships, so a text is its own message.
 */
public final class Messages
{
  public static final Messages bundle = new Messages();

  private Messages() { }

  public String getText(String text) { return ErrorFactory.translate(text); }

  /**
   * The message of a key: NULLTYPE and DECIMALTYPE name types a result column cannot have, a number is a
   * TDS type id the driver does not know.
   */
  public static String get(String key)
  {
    if ("NULLTYPE".equals(key)) return ErrorFactory.translate("A result column cannot have the NULL type.");
    if ("DECIMALTYPE".equals(key)) return ErrorFactory.translate("The legacy DECIMAL and NUMERIC types are not supported.");
    try
    {
      return ErrorMessages.unknownTypeId(Integer.parseInt(key));
    }
    catch (NumberFormatException e)
    {
      return ErrorFactory.translate(key);
    }
  }
}
