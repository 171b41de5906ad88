package VelreBex;

/**
 * HMAC-SHA256 for the Always Encrypted parameter path: {@link CekCipher#deriveKey} under the
 * name the parameter builder calls.
 */
public class HmacCalculator extends CekCipher
{
  public byte[] compute(byte[] key, byte[] data) throws Exception
  {
    return deriveKey(key, data);
  }
}
