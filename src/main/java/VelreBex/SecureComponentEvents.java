package VelreBex;

/**
 * The events an S/MIME component fires to its owner.
 */
public interface SecureComponentEvents
{
  void fireError(int code, String description);

  void fireSignerInfo(String issuer, String serialNumber, String subject, String certEncoded);

  void fireRecipientInfo(String issuer, String serialNumber, String subject, byte[] certEncoded);
}
