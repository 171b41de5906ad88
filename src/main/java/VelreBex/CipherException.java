package VelreBex;

/** A cipher could not be set up. */
public class CipherException extends CryptoException
{
    public CipherException(String message) {
        super(message);
    }
}
