package VelreBex;

abstract class AbstractEventSink
{
    protected TransferEventHandler handler;
    
    public AbstractEventSink(TransferEventHandler handler)
    {
    	this.handler = handler;
    }
    protected boolean isSuppressed()
    {
    	return false;
    }
    public void fireStartTransfer(int m)
    {
        if (handler != null && !isSuppressed())
        {
        	handler.onStartTransfer(m);
        }
    }

    public void fireError(int m, String paramString)
    {
        if (handler != null)
        {
        	handler.onError(m, paramString);
        }
    }

	public void fireConfirmRange(int startRud, int count, boolean[] mt)
	{
	}    
	
	public void fireHeader(String objectId, String metadataId)
	{
	}

    public void fireLog(int operation, String objectId, String target)
    {
        if (handler != null)
        {
        	handler.onLog(operation, objectId, target);
        }
    }

    public void fireProgress(int access, long m, long seconds, int attr)
    {
        if (handler != null)
        {
        	handler.onProgress(access, m, seconds, attr);
        }
    }

    public void fireSslServerAuthentication(byte[] errorMsg, String source, String errRef, String error, boolean[] warning)
    {
        if (handler != null)
        {
        	handler.onSslServerAuthentication(errorMsg, source, errRef, error, warning);
        }
    }

    public void fireSslStatus(String name)
    {
        if (handler != null)
        {
        	handler.onSslStatus(name);
        }
    }

    public void fireEndTransfer(int id)
    {
        if (handler != null && !isSuppressed())
        {
        	handler.onEndTransfer(id);
        }
    }

	public void fireTransfer(int m, long l, int size, byte[] data)
    {
        if (handler != null && !isSuppressed())
        {
        	handler.onTransfer(m, l, size, data);
        }
    }

    /** A log message from a source. */
    public abstract void onMessage(String sourceTypeName, String sourceName, String message, int status, String name, long time, String extra);

    /** An event from a source. */
    public abstract void onEvent(String sourceTypeName, String sourceName, String message, int status);
}
