package VelreBex;

/**
 * The AMQP 1.0 error (descriptor 0x1d): condition (a symbol) and description.
 */
public class AmqpError extends FieldBase
{
  public AmqpError() {
    setDescriptor(ulongField(0x1dL));
    setFormatCode(0xC0);
  }

  public AmqpError(String condition, String description) {
    this();
    setField(symbol(condition), 0);
    setField(fromString(description), 1);
  }

  /** The error held by a received field, or null. */
  public static AmqpError fromField(FieldBase field) {
    return field == null ? null : read(new AmqpError(), field);
  }

  static <T extends AmqpError> T read(T error, FieldBase field) {
    error.readFrom(field);
    return error;
  }

  public String getCondition() { return asString(getField(0), ""); }

  public String getDescription() { return asString(getField(1), ""); }
}
