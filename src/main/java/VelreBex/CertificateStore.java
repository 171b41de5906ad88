package VelreBex;

import java.util.ArrayList;
import java.util.List;

/**
 * The certificates with private keys that a {@link CertificateLookup} listed.
 */
public class CertificateStore
{
  final List<KeyStoreCert> certificates = new ArrayList<KeyStoreCert>();

  public KeyStoreCert[] getCertificates()
  {
    return certificates.toArray(new KeyStoreCert[certificates.size()]);
  }
}
