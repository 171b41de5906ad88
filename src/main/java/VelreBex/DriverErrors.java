package VelreBex;

/**
 * {@link ErrorFactory} under the name the metadata provider uses.
 */
public class DriverErrors extends ErrorFactory
{
}
