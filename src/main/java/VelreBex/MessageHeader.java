package VelreBex;

/**
 * The AMQP 1.0 source of a link (descriptor 0x28), an attach's field 5.
 */
public class MessageHeader extends FieldBase
{
  public MessageHeader() {
    setDescriptor(ulongField(0x28L));
    setFormatCode(0xC0);
    setComposite(true);
  }
}
