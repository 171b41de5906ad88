package VelreBex;

/**
 * Takes each block of bytes that arrives on a connection.
 */
interface DataHandler
{
	void handle(byte[] data) throws Exception;
}
