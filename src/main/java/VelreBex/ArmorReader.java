package VelreBex;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Reads one ASCII-armored OpenPGP block (RFC 4880 section 6) off the front of the text:
 * its base64 body decoded, its CRC-24 checked when asked.
 */
public class ArmorReader
{
  private byte[] data = new byte[0];

  public void readBlock(TextBuffer text, boolean checkCrc) {
    String s = new String(text.getBytes(), StandardCharsets.ISO_8859_1);
    int begin = s.indexOf("-----BEGIN PGP");
    int end = begin < 0 ? -1 : s.indexOf("-----END PGP", begin);
    if (end < 0) { data = new byte[0]; text.clear(); return; }
    int after = s.indexOf('\n', end);
    StringBuilder body = new StringBuilder();
    String crc = null;
    boolean inBody = false;
    for (String line : s.substring(s.indexOf('\n', begin) + 1, end).split("\r?\n")) {
      line = line.trim();
      if (!inBody) { inBody = line.isEmpty(); continue; }
      if (line.startsWith("=")) crc = line.substring(1); else body.append(line);
    }
    data = Base64.getMimeDecoder().decode(body.toString());
    text.setBytes(after < 0 ? new byte[0] : s.substring(after + 1).getBytes(StandardCharsets.ISO_8859_1));
    if (checkCrc && crc != null) {
      byte[] c = Base64.getDecoder().decode(crc);
      int expected = (c[0] & 0xFF) << 16 | (c[1] & 0xFF) << 8 | (c[2] & 0xFF);
      if (expected != crc24(data)) throw new NtlmException(118, "The armor checksum is incorrect.");
    }
  }

  private static int crc24(byte[] bytes) {
    int crc = 0xB704CE;
    for (byte b : bytes) {
      crc ^= (b & 0xFF) << 16;
      for (int i = 0; i < 8; i++) {
        crc <<= 1;
        if ((crc & 0x1000000) != 0) crc ^= 0x1864CFB;
      }
    }
    return crc & 0xFFFFFF;
  }

  public byte[] getData() { return data; }

  public int getLength() { return data.length; }
}
