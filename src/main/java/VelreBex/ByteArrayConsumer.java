/*
 * Abstract sink that receives byte arrays through one consume callback.
 */
package VelreBex;

public abstract class ByteArrayConsumer {
	
	public abstract void consume(byte[] bytes);

}
