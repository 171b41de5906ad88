package VelreBex;

/** {@link ErrorFactory} under the name the client-side functions use. */
class Errors extends ErrorFactory
{
}
