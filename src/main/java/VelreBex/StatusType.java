package VelreBex;

/**
 * The error of a detach, read as AmqpError.
 */
public class StatusType extends AmqpError
{
  public static StatusType fromValue(FieldBase field) {
    return field == null ? null : read(new StatusType(), field);
  }
}
