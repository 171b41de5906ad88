package VelreBex;

/**
 * How an EDI client packages its messages: whether
 * the message is signed and encrypted (as its signature and encryption types say).
 */
public class PacketFormat
{
  String signatureType = "";
  String encryptionType = "";
}
