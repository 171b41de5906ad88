package VelreBex;

/**
 * The texts of the TDS codec's errors.
 */
public class ErrorMessages
{
  public static String unsupported(String what) { return ErrorFactory.translate("{0} is not supported.", new Object[] { what }); }

  public static String notSupported(String what) { return ErrorFactory.translate("The data is not supported: {0}.", new Object[] { what }); }

  public static String unsupportedType(String what) { return ErrorFactory.translate("The data type is not supported: {0}.", new Object[] { what }); }

  public static String unknownTypeId(int typeId) { return ErrorFactory.translate("Unknown data type 0x{0}.", new Object[] { Integer.toHexString(typeId) }); }

  public static String unsupportedVariant(int baseType, int propBytes)
  {
    return ErrorFactory.translate("The sql_variant base type {0} with {1} property bytes is not supported.", new Object[] { baseType, propBytes });
  }

  public static String invalidLength(int length, String type) { return ErrorFactory.translate("Invalid length {0} for {1}.", new Object[] { length, type }); }

  public static String invalidTypeInfo(String type) { return ErrorFactory.translate("Invalid type information for {0}.", new Object[] { type }); }

  public static String describe(Throwable e) { return StringUtil.describe(e); }
}
