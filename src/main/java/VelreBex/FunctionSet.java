/*
 * Declares a FunctionTable that is also Evaluable, adding no members.
 */
package VelreBex;

public class FunctionSet extends FunctionTable implements Evaluable
{
}
