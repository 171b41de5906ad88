package VelreBex;

/**
 * The error of an end, read as AmqpError.
 */
public class BinaryValue extends AmqpError
{
  public static BinaryValue valueOf(FieldBase field) {
    return field == null ? null : read(new BinaryValue(), field);
  }
}
