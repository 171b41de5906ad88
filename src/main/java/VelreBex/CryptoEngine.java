package VelreBex;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts text (the engine of EncryptionWrapper) with javax.crypto: the algorithm (3DES = DESede, AES, DES...), cipher
 * mode 0 CBC, 1 ECB, 2 OFB, 3 CFB; padding 0 PKCS5, 1 none. The key is the key text, or is derived from the key
 * password by PBKDF2 on the hash algorithm, iterations and key size (bits; the algorithm's largest when 0), with
 * the IV as salt. Key, IV and input are hex with UseHex, the input base64 with UseBase64. The files, certificate,
 * public key, key format, encoding and timeout settings are kept.
 */
public class CryptoEngine
{
    public boolean initializing;
    private final EngineListener events;
    private boolean useHex, useBase64, overwrite;
    private int keyFormat, cipherMode, paddingMode, keySize, encoding, iterations = 1, timeout;
    private String inputMessage = "", inputFile = "", outputFile = "", algorithm = "3DES", iv = "", key = "", keyPassword = "",
        keyFile = "", outputMessage = "", certificate = "", certificateStore = "", hashAlgorithm = "SHA256", publicKey = "";

    public CryptoEngine(EngineListener events, Object owner) {
        this.events = events;
    }

    public void setUseHex(boolean v) { useHex = v; }
    public void setKeyFormat(int v) { keyFormat = v; }
    public void setInputMessage(String v) { inputMessage = v; }
    public void setInputFile(String v) { inputFile = v; }
    public void setOutputFile(String v) { outputFile = v; }
    public void setAlgorithm(String v) { algorithm = v; }
    public void setIv(String v) { iv = v; }
    public void setCipherMode(int v) { cipherMode = v; }
    public void setOverwrite(boolean v) { overwrite = v; }
    public void setUseBase64(boolean v) { useBase64 = v; }
    public void setKey(String v) { key = v; }
    public void setKeyPassword(String v) { keyPassword = v; }
    public void setPaddingMode(int v) { paddingMode = v; }
    public void setKeyFile(String v) { keyFile = v; }
    public void setOutputMessage(String v) { outputMessage = v; }
    public void setCertificate(String v) { certificate = v; }
    public void setCertificateStore(String v) { certificateStore = v; }
    public void setKeySize(int v) { keySize = v; }
    public void setHashAlgorithm(String v) { hashAlgorithm = v; }
    public void setEncoding(int v) { encoding = v; }
    public void setIterations(int v) { iterations = v; }
    public void setPublicKey(String v) { publicKey = v; }
    public void setTimeout(int v) { timeout = v; }

    private byte[] bytes(String text) {
        return useHex ? org.bouncycastle.util.encoders.Hex.decode(text) : text.getBytes(StandardCharsets.UTF_8);
    }

    public String decryptString(String text) {
        try {
            String alg = "3DES".equalsIgnoreCase(algorithm) ? "DESede" : algorithm;
            String mode = new String[] { "CBC", "ECB", "OFB", "CFB" }[cipherMode];
            Cipher cipher = Cipher.getInstance(alg + "/" + mode + "/" + (paddingMode == 1 ? "NoPadding" : "PKCS5Padding"));
            byte[] ivBytes = bytes(iv), keyBytes;
            if (!keyPassword.isEmpty()) {
                int bits = keySize > 0 ? keySize : Math.min(Cipher.getMaxAllowedKeyLength(alg), "DESede".equals(alg) ? 192 : "DES".equals(alg) ? 64 : 256);
                SecretKeyFactory f = SecretKeyFactory.getInstance("PBKDF2WithHmac" + hashAlgorithm.replace("-", ""));
                keyBytes = f.generateSecret(new PBEKeySpec(keyPassword.toCharArray(), ivBytes.length == 0 ? new byte[8] : ivBytes, iterations, bits)).getEncoded();
            } else {
                keyBytes = bytes(key);
            }
            if (ivBytes.length == 0) ivBytes = new byte[cipher.getBlockSize()];
            SecretKeySpec spec = new SecretKeySpec(keyBytes, alg);
            if (cipherMode == 1) cipher.init(Cipher.DECRYPT_MODE, spec);
            else cipher.init(Cipher.DECRYPT_MODE, spec, new IvParameterSpec(ivBytes));
            byte[] in = useBase64 ? Base64.getMimeDecoder().decode(text) : useHex ? org.bouncycastle.util.encoders.Hex.decode(text) : text.getBytes(StandardCharsets.ISO_8859_1);
            return new String(cipher.doFinal(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new ErrorCodeException(e, 2802, "Error decrypting data: " + e.getMessage());
        }
    }
}
