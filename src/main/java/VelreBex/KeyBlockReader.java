package VelreBex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Vector;

/**
 * Reads the OpenPGP key blocks of a GnuPG keybox (pubring.kbx): blobs of a 4-byte length and a
 * type, an OpenPGP blob (type 2) giving the offset and length of its key block at bytes 8 and 12.
 */
public class KeyBlockReader
{
  private final ByteArrayOutputStream data = new ByteArrayOutputStream();
  private KeyRingListener listener;

  /** Whether the key ring is a keybox file, or a directory holding pubring.kbx and no pubring.gpg. */
  public static boolean isKbxFile(String url) {
    File f = new File(url);
    if (f.isDirectory()) return new File(f, "pubring.kbx").isFile() && !new File(f, "pubring.gpg").isFile();
    return url.toLowerCase().endsWith(".kbx");
  }

  public void setListener(KeyRingListener listener) { this.listener = listener; }

  public void addData(byte[] bytes) { data.write(bytes, 0, bytes.length); }

  public Vector readKeys() {
    byte[] b = data.toByteArray();
    Vector packets = new Vector();
    PacketErrors errors = new PacketErrors();
    for (int pos = 0; pos + 16 <= b.length; ) {
      int length = readInt(b, pos);
      if (length < 5 || pos + length > b.length) {
        errors.add("Invalid keybox blob at offset " + pos);
        break;
      }
      if ((b[pos + 4] & 0xFF) == 2) {
        int offset = readInt(b, pos + 8), size = readInt(b, pos + 12);
        if (offset < 0 || size < 0 || offset + size > length) errors.add("Invalid key block at offset " + pos);
        else {
          byte[] block = new byte[size];
          System.arraycopy(b, pos + offset, block, 0, size);
          PgpKeyPacket.parse(block, size, packets, false, errors);
        }
      }
      pos += length;
    }
    for (int i = 0; i < errors.getCount() && listener != null; i++) listener.reportError(117, errors.getError(i));
    return packets;
  }

  private static int readInt(byte[] b, int pos) {
    return (b[pos] & 0xFF) << 24 | (b[pos + 1] & 0xFF) << 16 | (b[pos + 2] & 0xFF) << 8 | (b[pos + 3] & 0xFF);
  }
}
