package VelreBex;

/**
 * Hash based on the <code>RIPEMD160</code> algorithm.
 */
public class RipeMd160Hash extends HashBase
{
	/**
	 * Default constructor.
	 */
	public RipeMd160Hash() throws CryptoException
	{
		this(null);
	}
	
	/**
	 * @param key the key to use.
	 */
	public RipeMd160Hash( byte[] key ) throws CryptoException
	{
		super("RIPEMD160", key);
	}
}
