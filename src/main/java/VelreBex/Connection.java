package VelreBex;

/**
 * The socket of a TDS session: {@link SocketConnectionHandler} under the names that TdsConnection calls.
 */
class Connection extends SocketConnectionHandler
{
	public Connection(String host, int port)
	{
		super(host, port);
	}

	public String config(String setting)
	{
		return formatName(setting);
	}

	public void setSslCert(int storeType, String store, String password, String subject)
	{
		writeColumnInfo(storeType, store, password, subject);
	}

	public void setSslAcceptServerCert(String cert)
	{
		writeString(cert);
	}

	public void setSslMode(String protocol)
	{
		writeKeyword(protocol);
	}

	public void setConnectionName(String name)
	{
		writeName(name);
	}

	public void setServerInfo(ServerInfo logger)
	{
		writeValue(logger);
	}

	public void setPacketHandler(DataSink sink)
	{
		writeObject(sink);
	}

	public void setConnected(boolean value)
	{
		setEnabled(value);
	}

	public boolean isConnected()
	{
		return hasMore();
	}

	public void disconnect()
	{
		setEnabled(false);
	}

	public void addEventListener(ConnectionHost host)
	{
		setListener(host);
	}

	/** The connect timeout in seconds. */
	public void setTimeout(int seconds)
	{
		setCount(seconds);
	}

	public void setLinger(boolean value)
	{
		setAppend(value);
	}

	public void connectSsh()
	{
		throw sshNotDone();
	}

	public void setSshEnabled(boolean value)
	{
		throw sshNotDone();
	}

	public void setSshHost(String host)
	{
		throw sshNotDone();
	}

	public void setSshPort(int port)
	{
		throw sshNotDone();
	}

	public void setSshUser(String user)
	{
		throw sshNotDone();
	}

	public void setSshPassword(String password)
	{
		throw sshNotDone();
	}

	public void setSshFingerprint(String fingerprint)
	{
		throw sshNotDone();
	}

	public void setSshCert(int storeType, String store, String password, String subject)
	{
		throw sshNotDone();
	}

	public void setSshAuthMode(String mode)
	{
		throw sshNotDone();
	}

	public void setFirewallHost(String host)
	{
		throw firewallNotDone();
	}

	public void setFirewallPort(int port)
	{
		throw firewallNotDone();
	}

	public void setFirewallUser(String user)
	{
		throw firewallNotDone();
	}

	public void setFirewallPassword(String password)
	{
		throw firewallNotDone();
	}

	public void setFirewallType(int type)
	{
		throw firewallNotDone();
	}

	private static UnsupportedOperationException sshNotDone()
	{
		return new UnsupportedOperationException("Connecting through an SSH tunnel is not done yet.");
	}

	private static UnsupportedOperationException firewallNotDone()
	{
		return new UnsupportedOperationException("Connecting through a firewall proxy is not done yet.");
	}

	/**
	 * The connection whose SocketFactory property (a javax.net.SocketFactory class) makes the socket.
	 */
	public void setSocketFactory(ConnectionContext context)
	{
		String factory = context.getProperty("SocketFactory");
		if (StringUtil.hasText(factory)) config("SocketFactory=" + factory);
	}
}
