package VelreBex;

/**
 * An error of a hash or key algorithm (a wrong key, a key size it does not take).
 */
public class HashingException extends CryptoException
{
  public HashingException(String message) { super(message); }
}
