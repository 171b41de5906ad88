package VelreBex;

/**
 * Returns the lowest <b>number</b> in an ordinal set of values.
 */
public class MinFunction implements Evaluable
{
	/**
	 * Returns the lowest <i>double-precision</i> number from the given values.
	 * 
	 * @param data the ordinal list of values to process.
	 * @param params not used.
	 * @return the lowest number as a string.
	 */
	@Override
	public String evaluate(String[] data, String[] params) throws RemoteException
	{
		double result = 0;
		
		for (int i=0; i<data.length; i++)
		{
			double d = StringUtil.parseDouble( data[i], 0d );
			if (i == 0)
				result = d;
			else
				result = Math.min(result, d);
		}
		
		return StringUtil.fromDouble(result);
	}

}
