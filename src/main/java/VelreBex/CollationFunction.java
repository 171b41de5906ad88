/*
 * Evaluates a two-argument function by forwarding both arguments to one CollationHelper shared by
 * all instances.
 */
package VelreBex;

public class CollationFunction extends ArgumentsFunction implements Evaluable
{
	private final static CollationHelper helper = new CollationHelper();

	@Override
	public String evaluateArgs(String[] arguments) throws RemoteException
	{
		// Any other count, including zero, fails before the helper is reached.
		if(arguments.length != 2)
			throw ErrorBuilder.create(
					StringUtil.getClassName(this),
					"Two parameters are required.", new Object[0]);
		
		// The second argument is padded with the fixed values "1" and "0" to form the helper's
		// argument array.
		return helper.evaluateValue(arguments[0], new String[]{ arguments[1], "1", "0" });
	}
}
