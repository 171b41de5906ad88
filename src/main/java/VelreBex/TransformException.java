package VelreBex;

/** A transform (hash or cipher) failed. */
public class TransformException extends CryptoException
{
    public TransformException(String message) {
        super(message);
    }
}
