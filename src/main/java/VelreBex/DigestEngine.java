package VelreBex;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Hashes text with the algorithm of DigestFacade's ids (0 SHA1 ... 22 SHA512_256; 10-16 are HMACs on the key),
 * computed by Bouncy Castle. The result is hex when the flag is set (upper case with the option), else base64.
 */
public class DigestEngine
{
    private static final String[] NAMES = { "SHA-1", "SHA-224", "SHA-256", "SHA-384", "SHA-512", "MD2", "MD4", "MD5",
        "RIPEMD160", "MD5SHA1", "HmacMD5", "HmacSHA1", "HmacSHA224", "HmacSHA256", "HmacSHA384", "HmacSHA512",
        "HmacRIPEMD160", "SHA3-224", "SHA3-256", "SHA3-384", "SHA3-512", "SHA-512/224", "SHA-512/256" };
    private static final BouncyCastleProvider BC = new BouncyCastleProvider();
    public boolean initializing;
    private final DigestCallback events;
    private int algorithm;
    private boolean upper, hex = true;
    private String source = "";
    private byte[] key = new byte[0], iv = new byte[0], output = new byte[0];

    public DigestEngine(DigestCallback events, Object owner) {
        this.events = events;
    }

    public void setOption(boolean upperCase) { upper = upperCase; }
    public void setFlag(boolean hexOutput) { hex = hexOutput; }
    public void setSource(String text) { source = text; }
    public void setKey(byte[] key) { this.key = key == null ? new byte[0] : key; }
    public void setIv(byte[] iv) { this.iv = iv; }
    public byte[] getOutput() { return output; }
    public void reset() { output = new byte[0]; }

    public void setAlgorithmId(int id) {
        if (id < 0 || id >= NAMES.length) throw new NtlmException("Invalid algorithm id " + id + ".");
        algorithm = id;
    }

    public String digestString(String text) {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        try {
            String name = NAMES[algorithm];
            if (name.startsWith("Hmac")) {
                Mac mac = Mac.getInstance(name, BC);
                mac.init(new SecretKeySpec(key.length == 0 ? new byte[1] : key, name));
                output = mac.doFinal(data);
            } else if (algorithm == 9) {
                byte[] md5 = MessageDigest.getInstance("MD5", BC).digest(data), sha1 = MessageDigest.getInstance("SHA-1", BC).digest(data);
                output = java.util.Arrays.copyOf(md5, 36);
                System.arraycopy(sha1, 0, output, 16, 20);
            } else {
                output = MessageDigest.getInstance(name, BC).digest(data);
            }
        } catch (Exception e) {
            throw new NtlmException(e.getMessage());
        }
        if (events != null) events.onProgress(data.length, 100);
        if (!hex) return Base64.getEncoder().encodeToString(output);
        String h = ComFunc.toHexString(output);
        return upper ? h.toUpperCase() : h;
    }
}
