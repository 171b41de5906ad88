/*
 * Owns a SessionProtocol and relays each SessionEventSink callback to an optional SessionListener,
 * dropping the event when none is set. The constructor gives the protocol this object as sink plus
 * a delegate, defaulting to itself, then applies default settings while the protocol's
 * initializing flag is raised. readProperty reads through the protocol, wrapping its checked
 * errors.
 */
package VelreBex;

public class SessionDelegate implements SessionEventSink {

	private SessionProtocol protocol = null;
	/**
	 * May be null; each callback checks it and otherwise does nothing.
	 */
	private SessionListener listener = null;

	public SessionDelegate() {
		this(null);
	}

	public SessionDelegate(SessionListener listener) {
		this(listener, null);
	}

	public SessionDelegate(SessionListener listener, Object delegate) {
		this.listener = listener;
		// An ErrorCodeException here is swallowed, so the settings after a failing one stay
		// unapplied.
		try {
			// With no delegate given, this object fills both roles.
			protocol = new SessionProtocol(this, (delegate == null) ? this : delegate);
			protocol.initializing = true;
			protocol.setActive(false);
			protocol.setSecure(false);
			protocol.setTimeout(0);
			protocol.setKeepAlive(false);
		} catch (ErrorCodeException ex) {
		}
		protocol.initializing = false;
	}

	public String readProperty(String name) {
		try {
			return protocol.readProperty(name);
		} catch (ErrorCodeException ex) {
			// Unchecked wrapper, so callers need not declare ErrorCodeException.
			throw new WrappedException(ex);
		}
	}

	@Override
	public void onError(java.lang.String obj1, java.lang.String obj2,
			int obj3, java.lang.String obj4) {
		if (listener != null) {
			listener.onError(obj1, obj2, obj3, obj4);
		}
	}

	@Override
	public void onMessage(java.lang.String obj1, java.lang.String obj2,
			java.lang.String obj3) {
		if (listener != null) {
			listener.onMessage(obj1, obj2, obj3);
		}
	}

	@Override
	public void onComplete() {
		if (listener != null) {
			listener.onComplete();
		}
	}

	@Override
	public void onWarning(java.lang.String obj1, java.lang.String obj2,
			int obj3, java.lang.String obj4) {
		if (listener != null) {
			listener.onWarning(obj1, obj2, obj3, obj4);
		}
	}

	@Override
	public void onReturnCode(int obj1, java.lang.String obj2) {
		if (listener != null) {
			listener.onReturnCode(obj1, obj2);
		}
	}

	@Override
	public void onInfo(java.lang.String obj1, java.lang.String obj2) {
		if (listener != null) {
			listener.onInfo(obj1, obj2);
		}
	}

	@Override
	public void onDebug(java.lang.String obj1, java.lang.String obj2,
			java.lang.String obj3, java.lang.String obj4) {
		if (listener != null) {
			listener.onDebug(obj1, obj2, obj3, obj4);
		}
	}

	@Override
	public void onNotice(java.lang.String obj1, java.lang.String obj2,
			java.lang.String obj3) {
		if (listener != null) {
			listener.onNotice(obj1, obj2, obj3);
		}
	}

	@Override
	public void onProgress(java.lang.String obj1, java.lang.String obj2,
			java.lang.String obj3) {
		if (listener != null) {
			listener.onProgress(obj1, obj2, obj3);
		}
	}

	@Override
	public void onStatus(java.lang.String obj) {
		if (listener != null) {
			listener.onStatus(obj);
		}
	}

	@Override
	public void onEvent(java.lang.String obj1, java.lang.String obj2,
			java.lang.String obj3, java.lang.String obj4) {
		if (listener != null) {
			listener.onEvent(obj1, obj2, obj3, obj4);
		}
	}

	@Override
	public void onFullError(int obj1, java.lang.String obj2, int obj3,
			java.lang.String obj4, java.lang.String obj5, java.lang.String obj6,
			java.lang.String obj7, int obj8) {
		// Arguments pass through unchanged and in order, as in every other relay here.
		if (listener != null) {
			listener.onFullError(obj1, obj2, obj3, obj4, obj5, obj6, obj7, obj8);
		}
	}
}
