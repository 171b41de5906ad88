package VelreBex;

/** {@link ErrorFactory} under the name the formatters use. */
class ErrorBuilder extends ErrorFactory
{
}
