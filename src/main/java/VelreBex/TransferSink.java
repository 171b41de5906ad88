/*
 * Callback contract for receiving session-keyed byte ranges, headers, completion state and size.
 */
package VelreBex;

public interface TransferSink {
	public void writeChunk(String sessionId, byte[] bytes, int offset, int length);
	public boolean isComplete();
	public void writeFrame(String sessionId, byte[] bytes, int offset, int length);
	public int getSize();
	public void setHeader(int id, String name, String value);
}
