/*
 * Base for event sinks that pass transfer, log, progress, error and SSL events on to a
 * TransferEventHandler when one is set. Start, end and data-transfer events are also dropped while
 * isSuppressed returns true, which subclasses can override; error, log, progress and SSL events
 * skip that check. fireConfirmRange and fireHeader do nothing here, and subclasses must implement
 * onMessage and onEvent.
 */
package VelreBex;

abstract class AbstractEventSink
{
    /**
     * May be null; every forwarding fire method checks it first, so a sink built with null
     * silently discards events.
     */
    protected TransferEventHandler handler;
    
    public AbstractEventSink(TransferEventHandler handler)
    {
    	this.handler = handler;
    }
    /**
     * Default false; subclasses override it to mute start, end and transfer notifications while
     * errors and logs still go through.
     */
    protected boolean isSuppressed()
    {
    	return false;
    }
    public void fireStartTransfer(int direction)
    {
        if (handler != null && !isSuppressed())
        {
        	handler.onStartTransfer(direction);
        }
    }

    public void fireError(int code, String description)
    {
        if (handler != null)
        {
        	handler.onError(code, description);
        }
    }

	public void fireConfirmRange(int startRud, int count, boolean[] mt)
	{
	}    
	
	public void fireHeader(String objectId, String metadataId)
	{
	}

    public void fireLog(int level, String message, String type)
    {
        if (handler != null)
        {
        	handler.onLog(level, message, type);
        }
    }

    public void fireProgress(int direction, long done, long total, int percent)
    {
        if (handler != null)
        {
        	handler.onProgress(direction, done, total, percent);
        }
    }

    /**
     * The same accept array reaches the handler, so any value the handler stores in it is visible
     * to the caller.
     */
    public void fireSslServerAuthentication(byte[] cert, String source, String errRef, String error, boolean[] accept)
    {
        if (handler != null)
        {
        	handler.onSslServerAuthentication(cert, source, errRef, error, accept);
        }
    }

    public void fireSslStatus(String message)
    {
        if (handler != null)
        {
        	handler.onSslStatus(message);
        }
    }

    public void fireEndTransfer(int direction)
    {
        if (handler != null && !isSuppressed())
        {
        	handler.onEndTransfer(direction);
        }
    }

	public void fireTransfer(int direction, long done, int length, byte[] data)
    {
        if (handler != null && !isSuppressed())
        {
        	handler.onTransfer(direction, done, length, data);
        }
    }

    /** A log message from a source. */
    public abstract void onMessage(String sourceTypeName, String sourceName, String message, int status, String name, long time, String extra);

    /** An event from a source. */
    public abstract void onEvent(String sourceTypeName, String sourceName, String message, int status);
}
