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
	
	public String readString(String name)
	{
		try
		{
			return session.readProperty(name);
		}
		catch (ErrorCodeException ex) { throw new WrappedException(ex); }
	}

	@Override
	public void onData(int obj1, java.lang.String obj2, byte[] obj3)
	{
		if (listener != null) listener.onData(obj1, obj2, obj3);
	}

	@Override
	public void onCode(int obj)
	{
		if (listener != null) listener.onCode(obj);
	}

}
