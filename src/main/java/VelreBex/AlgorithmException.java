package VelreBex;

/** An algorithm provider could not give an algorithm. */
public class AlgorithmException extends CryptoException
{
    public AlgorithmException(String message) {
        super(message);
    }
}
