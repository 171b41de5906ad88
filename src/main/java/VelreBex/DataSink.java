package VelreBex;

/**
 * Takes the bytes that arrive on a connection.
 */
interface DataSink
{
	void write(byte[] data, int offset, int length) throws Exception;
}
