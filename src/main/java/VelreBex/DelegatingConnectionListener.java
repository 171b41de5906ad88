/*
 * Creates a ConnectionComponent that reports its events back to this object, and relays each of
 * them to an optional ConnectionListener. Defaults for active, mode, name, flags and target are
 * applied while the component's initializing flag is set; config forwards text to the component,
 * and each fire method is a null-checked one-line forward.
 */
package VelreBex;

public class DelegatingConnectionListener implements ConnectionComponentEvents 
{
	private ConnectionComponent protocol= null;
	/**
	 * May be null; every fire method then does nothing.
	 */
	private ConnectionListener listener= null;
	public DelegatingConnectionListener(){this(null);}
	public DelegatingConnectionListener(ConnectionListener listenerOwner){this(listenerOwner, null);}
	/**
	 * A null baseOwner makes this object the component's owner as well as its event target.
	 */
	public DelegatingConnectionListener(ConnectionListener listenerOwner, Object baseOwner){
		this.listener= listenerOwner;
		// An NtlmException from any setter is swallowed, leaving the later defaults unset while
		// construction continues.
		try {this.protocol= new ConnectionComponent(this, baseOwner==null? this:baseOwner);
			this.protocol.initializing= true;
			this.protocol.setActive(false);

			this.protocol.setMode(0);

			this.protocol.setName("");

			this.protocol.setFlags(0);

			this.protocol.setTarget("");
		} catch (NtlmException ex){};
		// Cleared after the catch, so the component leaves initialization mode whether or not a
		// setter failed.
		this.protocol.initializing= false;
	}
	/**
	 * Rethrows NtlmException as the unchecked WrappedException and returns the component's reply
	 * unchanged.
	 */
	public String config(String text){
		String result= null;
		try{result= this.protocol.config(text);}
		catch (NtlmException ex){throw new WrappedException(ex);}
		return result;
	}
	@Override
	public void fireItemStatus(String objectA, String objectB, int objectC, String objectD){
		if (this.listener != null){this.listener.onItemStatus(objectA, objectB, objectC, objectD);}
	}
	@Override
	public void fireEntry(String objectA, String objectB, String objectC){
		if (this.listener != null){this.listener.onEntry(objectA, objectB, objectC);}
	}
	@Override
	public void fireCompleted(){
		if (this.listener != null){this.listener.onCompleted();}
	}
	@Override
	public void fireItemResult(String objectA, String objectB, int objectC, String objectD){
		if (this.listener != null){this.listener.onItemResult(objectA, objectB, objectC, objectD);}
	}
	@Override
	public void fireError(int objectA, String objectB){
		if (this.listener != null){this.listener.onError(objectA, objectB);}
	}
	@Override
	public void fireHeader(String objectA, String objectB){
		if (this.listener != null){this.listener.onHeader(objectA, objectB);}
	}
	@Override
	public void fireRecord(String objectA, String objectB, String objectC, String objectD){
		if (this.listener != null){this.listener.onRecord(objectA, objectB, objectC, objectD);}
	}
	@Override
	public void fireEntryAdded(String objectA, String objectB, String objectC){
		if (this.listener != null){this.listener.onEntryAdded(objectA, objectB, objectC);}
	}
	@Override
	public void fireEntryRemoved(String objectA, String objectB, String objectC){
		if (this.listener != null){this.listener.onEntryRemoved(objectA, objectB, objectC);}
	}
	@Override
	public void fireStatus(String objectA){
		if (this.listener != null){this.listener.onStatus(objectA);}
	}
	@Override
	public void fireRecordChanged(String objectA, String objectB, String objectC, String objectD){
		if (this.listener != null){this.listener.onRecordChanged(objectA, objectB, objectC, objectD);}
	}
	@Override
	public void fireDetail(int objectA, String objectB, int objectC, String objectD, String objectE, String objectF, String objectG, int objectH){
		if (this.listener != null){this.listener.onDetail(objectA, objectB, objectC, objectD, objectE, objectF, objectG, objectH);}
	}
	
}
