/*
 * Implements TransferEvents by ignoring every event except received data, whose byte count and
 * result are passed to an optional ProgressSink.
 */
package VelreBex;

class ProgressForwarder implements TransferEvents
{
	ProgressSink sink;
	public ProgressForwarder(ProgressSink sink)
	{
		this.sink = sink;
	}
	
	@Override
    public void onTransferStarted(int req)
    {
    }

	@Override
    public void onNamesReceived(String[] items, boolean[] results)
    {
    }

	@Override
	public void onConfirm(int fileIndex, boolean[] results)
    {
    }

	@Override
    public void onEntryReceived(String objectID, int metadataID, int res, String use, boolean[] results)
    {
    }

	@Override
    public void onDataReceived(byte[] data, String objectId, long received, int result)
    {
		// A null sink makes data notifications no-ops as well.
		if (sink != null)
		{
			sink.onProgress(received, result);
		}
    }

}
