package VelreBex;

/** A hash or a key size was refused. */
public class HashingException extends CryptoException
{
    public HashingException(String message) {
        super(message);
    }
}
