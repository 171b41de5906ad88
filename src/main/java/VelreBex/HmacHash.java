/*
 * Computes keyed HMAC digests through a JCE Mac from the BouncyCastle provider. The key is set
 * between reset or digest and the first update. That first update initializes the Mac with the
 * key, and from then on setKey is refused. digest finishes the Mac and clears started, so a new
 * key may be set again. The digest size in bits comes from the suffix of the algorithm name.
 */
package VelreBex;

import java.security.Key;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class HmacHash
  extends HashAlgorithm
{
  private String algorithm;
  private boolean started;
  private Mac mac = null;
  private Key secretKey = null;
  
  public HmacHash(String algorithm)
    throws HashingException
  {
    this.algorithm = algorithm;
    this.started = false;
    // For example "HmacSHA256" yields 256, and an unrecognized name yields -1.
    bitLength = digestBits(algorithm);
    // reset creates the Mac instance, so update can run right after construction.
    reset();
  }
  
  @Override
  public void setKey(byte[] rawKey)
    throws HashingException
  {
    if (started) {
      throw new HashingException("Cannot set key once hashing has begun.");
    }
    secretKey = new SecretKeySpec(rawKey, algorithm);
  }
  
  @Override
  public void reset()
    throws HashingException
  {
    try
    {
      mac = Mac.getInstance(algorithm, new org.bouncycastle.jce.provider.BouncyCastleProvider());
    }
    catch (Exception e)
    {
      throw new HashingException(e.getMessage());
    }
    started = false;
  }
  
  @Override
  protected void update(byte[] input, int inOff, int len)
    throws HashingException
  {
    if (!started)
    {
      started = true;
      try
      {
        // Init is deferred to the first update so that a key set after construction or reset is
        // the one used; init failures become HashingException.
        mac.init(secretKey);
      }
      catch (Exception e)
      {
        throw new HashingException(e.getMessage());
      }
    }
    mac.update(input, inOff, len);
  }
  
  @Override
  protected byte[] digest()
    throws HashingException
  {
    started = false;
    // Per JCE, doFinal returns the Mac to its initialized state with the same key.
    return mac.doFinal();
  }
  
  private static int digestBits(String algorithm)
  {
    if (ByteUtil.isNullOrEmpty(algorithm)) {
      return -1;
    }
    algorithm = algorithm.toLowerCase();
    // Suffixes are checked on the lowercased name, so case in the algorithm string does not
    // matter.
    if (algorithm.endsWith("sha1")) {
      return 160;
    }
    if (algorithm.endsWith("sha256")) {
      return 256;
    }
    if (algorithm.endsWith("sha224")) {
      return 224;
    }
    if (algorithm.endsWith("sha384")) {
      return 384;
    }
    if (algorithm.endsWith("sha512")) {
      return 512;
    }
    if (algorithm.endsWith("md5")) {
      return 128;
    }
    return -1;
  }
}
