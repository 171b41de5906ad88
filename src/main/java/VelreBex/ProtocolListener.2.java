package VelreBex;

public interface ProtocolListener {
	/**
	 * Called when an error is reported.
	 */
	public void onError(int cde, String message);

	/**
	 * Called with a data packet that was read.
	 */
	public void onData(byte[] data);

	/**
	 * Called with the details of a column.
	 */
	public void onRow(int cidx, String name, int dt, String len, String fmt,
			String nm, int flags);
}
