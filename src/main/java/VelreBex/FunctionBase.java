package VelreBex;

/** The base of the formatters that format one value (round, add). */
abstract class FunctionBase implements Evaluable
{
}
