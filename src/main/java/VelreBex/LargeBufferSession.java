/*
 * Buffered session whose constructor overrides the buffer size to 128.
 */
package VelreBex;

class LargeBufferSession extends BufferedSession
{
	public LargeBufferSession()
	{
		bufferSize = 128;
	}
}
