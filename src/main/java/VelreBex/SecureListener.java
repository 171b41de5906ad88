package VelreBex;

/**
 * Listener of an S/MIME facade.
 */
public interface SecureListener
{
  void onError(int code, String description);

  void onSignerInfo(String issuer, String serialNumber, String subject, String certEncoded);

  void onRecipientInfo(String issuer, String serialNumber, String subject, byte[] certEncoded);
}
