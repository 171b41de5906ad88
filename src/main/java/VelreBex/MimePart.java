package VelreBex;

/**
 * A MIME part nested in another; EdiMessagePart is the part class.
 */
public class MimePart extends EdiMessagePart
{
}
