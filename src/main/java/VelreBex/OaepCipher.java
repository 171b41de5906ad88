package VelreBex;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

/**
 * RSA decryption of a column encryption key with the column master key's private key, OAEP or
 * PKCS#1 v1.5 padded.
 */
public class OaepCipher
{
  private boolean useHex;
  private boolean useOaep;
  private String hashAlgorithm = "SHA-1";
  private String mgf1HashAlgorithm = "SHA-1";
  private PrivateKey privateKey;
  private byte[] input;
  private byte[] output;

  public void setUseHex(boolean useHex)
  {
    this.useHex = useHex;
  }

  public void setUseOaep(boolean useOaep)
  {
    this.useOaep = useOaep;
  }

  public void setHashAlgorithm(String name)
  {
    hashAlgorithm = javaDigestName(name);
  }

  /**
   * Takes settings of the form name=value; MGF1HashAlgorithm is the one it knows.
   */
  public void setConfig(String setting)
  {
    int at = setting.indexOf('=');
    if (at > 0 && StringUtil.textEquals(setting.substring(0, at).trim(), "MGF1HashAlgorithm"))
      mgf1HashAlgorithm = javaDigestName(setting.substring(at + 1).trim());
  }

  /**
   * The private key, PKCS#8 encoded; the store type, store and password are those of its store.
   */
  public void setCertificate(int storeType, String store, String password, byte[] encodedKey) throws Exception
  {
    privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(encodedKey));
  }

  public void setInput(byte[] input)
  {
    this.input = input;
  }

  public void decrypt() throws Exception
  {
    Cipher cipher;
    if (useOaep)
    {
      cipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
      cipher.init(Cipher.DECRYPT_MODE, privateKey, new OAEPParameterSpec(hashAlgorithm, "MGF1", new MGF1ParameterSpec(mgf1HashAlgorithm), PSource.PSpecified.DEFAULT));
    }
    else
    {
      cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
      cipher.init(Cipher.DECRYPT_MODE, privateKey);
    }
    byte[] data = useHex ? fromHex(new String(input, "US-ASCII")) : input;
    output = cipher.doFinal(data);
  }

  public byte[] getOutput()
  {
    return output;
  }

  private static String javaDigestName(String name)
  {
    return name.toUpperCase().startsWith("SHA") && name.indexOf('-') < 0 ? "SHA-" + name.substring(3) : name;
  }

  private static byte[] fromHex(String hex)
  {
    byte[] bytes = new byte[hex.length() / 2];
    for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
    return bytes;
  }
}
