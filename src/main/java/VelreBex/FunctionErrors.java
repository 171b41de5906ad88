package VelreBex;

/** {@link ErrorFactory} under the name the client-side functions use. */
class FunctionErrors extends ErrorFactory
{
}
