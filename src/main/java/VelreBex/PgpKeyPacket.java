package VelreBex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import org.bouncycastle.bcpg.BCPGInputStream;
import org.bouncycastle.bcpg.Packet;
import org.bouncycastle.bcpg.PublicKeyPacket;
import org.bouncycastle.bcpg.PublicSubkeyPacket;
import org.bouncycastle.bcpg.RSAPublicBCPGKey;
import org.bouncycastle.bcpg.SecretKeyPacket;
import org.bouncycastle.bcpg.SecretSubkeyPacket;
import org.bouncycastle.bcpg.SignaturePacket;
import org.bouncycastle.bcpg.UserIDPacket;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.operator.bc.BcKeyFingerprintCalculator;

/**
 * An OpenPGP key (or subkey) packet, public or secret, with the user IDs that follow it; or a
 * key revocation signature standing alone. Packets are read with Bouncy Castle (bcpg).
 */
public class PgpKeyPacket
{
  private final boolean secret;
  private final boolean subkey;
  private final boolean revocation;
  private final long keyId;
  private final List<String> userIds = new ArrayList<>();

  private PgpKeyPacket(boolean secret, boolean subkey, boolean revocation, long keyId) {
    this.secret = secret;
    this.subkey = subkey;
    this.revocation = revocation;
    this.keyId = keyId;
  }

  /** Parses the first length bytes into packets; what cannot be read goes to errors. */
  public static void parse(byte[] data, int length, Vector packets, boolean verbose, PacketErrors errors) {
    BCPGInputStream in = new BCPGInputStream(new ByteArrayInputStream(data, 0, length));
    PgpKeyPacket current = null;
    try {
      Packet p;
      while ((p = in.readPacket()) != null) {
        PublicKeyPacket pub = p instanceof SecretKeyPacket ? ((SecretKeyPacket) p).getPublicKeyPacket() : p instanceof PublicKeyPacket ? (PublicKeyPacket) p : null;
        if (pub != null) {
          long id = keyIdOf(pub);
          current = new PgpKeyPacket(p instanceof SecretKeyPacket, p instanceof SecretSubkeyPacket || p instanceof PublicSubkeyPacket, false, id);
          packets.add(current);
        } else if (p instanceof UserIDPacket && current != null) {
          current.userIds.add(((UserIDPacket) p).getID());
        } else if (p instanceof SignaturePacket && current == null
            && ((SignaturePacket) p).getSignatureType() == PGPSignature.KEY_REVOCATION) {
          packets.add(new PgpKeyPacket(false, false, true, ((SignaturePacket) p).getKeyID()));
        } else if (verbose && !(p instanceof SignaturePacket)) {
          errors.add("Skipped a packet of type " + p.getClass().getSimpleName());
        }
      }
    } catch (IOException | PGPException | RuntimeException e) {
      errors.add("Error parsing PGP packets: " + e.getMessage());
    }
  }

  /** RFC 4880 12.2: the low 64 bits of the RSA modulus (v3), of the fingerprint (v4), or its first 64 bits (v5, v6). */
  private static long keyIdOf(PublicKeyPacket pub) throws PGPException {
    if (pub.getVersion() <= 3) return ((RSAPublicBCPGKey) pub.getKey()).getModulus().longValue();
    byte[] fp = new BcKeyFingerprintCalculator().calculateFingerprint(pub);
    int from = pub.getVersion() == 4 ? fp.length - 8 : 0;
    long id = 0;
    for (int i = from; i < from + 8; i++) id = id << 8 | (fp[i] & 0xFF);
    return id;
  }

  public boolean isSecret() { return secret; }

  public boolean isSubkey() { return subkey; }

  public boolean isRevocation() { return revocation; }

  public long getKeyId() { return keyId; }

  public List<String> getUserIds() { return userIds; }

  /** The key ID as 16 upper-case hex digits. */
  public void writeKeyIdTo(TextBuffer out) { out.append(String.format("%016X", keyId)); }
}
