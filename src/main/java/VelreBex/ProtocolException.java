package VelreBex;

/**
 * {@link ErrorFactory} under the name the TDS codec uses for its protocol errors.
 */
public class ProtocolException extends ErrorFactory
{
}
