/*
 * Wraps a CipherSession that reports back to this object, forwards data and code events to an
 * optional listener, and turns session property read failures into unchecked exceptions.
 */
package VelreBex;

public class ConfigurableCipher implements CipherEventSink {

	private CipherSession session = null;
	private CipherListener listener = null;

	public ConfigurableCipher()
	{
		this(null);
	}

	public ConfigurableCipher(CipherListener listener)
	{
		this(listener, null);
	}

	public ConfigurableCipher(CipherListener listener, Object delegate)
	{
		this.listener = listener;
		try
		{
			session = new CipherSession(this, (delegate == null) ? this : delegate);
			// Defaults are applied with initializing set. Any ErrorCodeException they raise is
			// swallowed, and the flag is cleared afterwards either way.
			session.initializing = true;
			session.setActive(false);
			session.setKey("");
			session.setIV("");
			session.setSalt("");
			session.setPassword("");
		}
		catch (ErrorCodeException ex) { }
		session.initializing = false;
	}
	
	/**
	 * ErrorCodeException is rethrown wrapped in WrappedException, so callers need not declare it.
	 */
	public String readString(String name)
	{
		try
		{
			return session.readProperty(name);
		}
		catch (ErrorCodeException ex) { throw new WrappedException(ex); }
	}

	@Override
	public void onData(int index, String name, byte[] data)
	{
		if (listener != null) listener.onData(index, name, data);
	}

	@Override
	public void onCode(int code)
	{
		if (listener != null) listener.onCode(code);
	}

}
