/*
 * Wraps a ForwardingComponent and relays each of its events to an optional ForwardingListener. The
 * constructor creates the component with this object as its event target, applies a fixed set of
 * defaults while the component's initializing flag is set, and clears the flag afterwards. config
 * passes text straight to the component, and every fire method is a null-checked one-line forward,
 * so a forwarder built without a listener discards all events.
 */
package VelreBex;

public class ConnectionEventForwarder implements ForwardingComponentEvents 
{
	/**
	 * Created in the constructor and used by config; the component's events come back into this
	 * object through the fire methods.
	 */
	private ForwardingComponent protocol= null;
	/**
	 * May be null, in which case every fire method does nothing.
	 */
	private ForwardingListener listener= null;
	public ConnectionEventForwarder(){this(null);}
	public ConnectionEventForwarder(ForwardingListener listenerOwner){this(listenerOwner, null);}
	/**
	 * When baseOwner is null this forwarder itself is given to the component as its owner.
	 */
	public ConnectionEventForwarder(ForwardingListener listenerOwner, Object baseOwner){
		this.listener= listenerOwner;
		// If any setter throws NtlmException the catch swallows it and the remaining defaults are
		// skipped, but construction still completes.
		try {this.protocol= new ForwardingComponent(this, baseOwner==null? this:baseOwner);
			// Set before the defaults and cleared after the catch, so the flag is reset even when
			// a setter fails.
			this.protocol.initializing= true;
			this.protocol.setActive(false);

			this.protocol.setRemotePort(0);

			this.protocol.setRemoteHost("");

			this.protocol.setProxyType(0);

			this.protocol.setAuthScheme(0);

			this.protocol.setKeepAlive(true);

			this.protocol.setProtocolVersion(2);

			this.protocol.setSslProvider(0);

			this.protocol.setSslMode(0);

			this.protocol.setUser("");

			this.protocol.setPassword("");

			this.protocol.setLogLevel(0);

			this.protocol.setRetryCount(3);

			this.protocol.setTimeout(60);
		} catch (NtlmException ex){};
		this.protocol.initializing= false;
	}
	/**
	 * Rethrows the component's checked NtlmException as the unchecked WrappedException, so callers
	 * need no throws clause.
	 */
	public String config(String text){
		String result= null;
		try{result= this.protocol.config(text);}
		catch (NtlmException ex){throw new WrappedException(ex);}
		return result;
	}
	@Override
	public void fireCommandResponse(String objectA, String objectB, String objectC, int objectD, String objectE){
		if (this.listener != null){this.listener.onCommandResponse(objectA, objectB, objectC, objectD, objectE);}
	}
	@Override
	public void fireError(int objectA, String objectB){
		if (this.listener != null){this.listener.onError(objectA, objectB);}
	}
	@Override
	public void fireConnectionStatus(String objectA, int objectB, String objectC){
		if (this.listener != null){this.listener.onConnectionStatus(objectA, objectB, objectC);}
	}
	@Override
	public void fireConnected(int objectA, String objectB){
		if (this.listener != null){this.listener.onConnected(objectA, objectB);}
	}
	@Override
	public void fireDisconnected(int objectA, String objectB){
		if (this.listener != null){this.listener.onDisconnected(objectA, objectB);}
	}
	@Override
	public void fireMessageData(int objectA, String objectB, int objectC, String objectD, String objectE, byte[] objectF){
		if (this.listener != null){this.listener.onMessageData(objectA, objectB, objectC, objectD, objectE, objectF);}
	}
	@Override
	public void fireMessageHeader(String objectA, String objectB, String objectC){
		if (this.listener != null){this.listener.onMessageHeader(objectA, objectB, objectC);}
	}
	@Override
	public void fireLog(int objectA, String objectB, String objectC){
		if (this.listener != null){this.listener.onLog(objectA, objectB, objectC);}
	}
	@Override
	public void fireStartTransfer(int objectA, String objectB, int objectC, String objectD){
		if (this.listener != null){this.listener.onStartTransfer(objectA, objectB, objectC, objectD);}
	}
	@Override
	public void fireEndTransfer(int objectA, String objectB, int objectC, String objectD){
		if (this.listener != null){this.listener.onEndTransfer(objectA, objectB, objectC, objectD);}
	}
	@Override
	public void fireRedirect(int objectA, String objectB, int objectC, String objectD, boolean[] objectE){
		// The boolean array goes to the listener by reference, so a value the listener stores
		// there is seen by the component.
		if (this.listener != null){this.listener.onRedirect(objectA, objectB, objectC, objectD, objectE);}
	}
	@Override
	public void fireReady(int objectA, String objectB){
		if (this.listener != null){this.listener.onReady(objectA, objectB);}
	}
	@Override
	public void fireTimeout(int objectA, String objectB){
		if (this.listener != null){this.listener.onTimeout(objectA, objectB);}
	}
	@Override
	public void fireSslServerAuthentication(byte[] objectA, String objectB, String objectC, String objectD, boolean[] objectE){
		if (this.listener != null){this.listener.onSslServerAuthentication(objectA, objectB, objectC, objectD, objectE);}
	}
	@Override
	public void fireSslStatus(String objectA){
		if (this.listener != null){this.listener.onSslStatus(objectA);}
	}
	@Override
	public void fireMessageInfo(String objectA, String objectB, String objectC, String objectD, String objectE){
		if (this.listener != null){this.listener.onMessageInfo(objectA, objectB, objectC, objectD, objectE);}
	}
	
}
