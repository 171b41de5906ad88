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
		return applySetting(setting);
	}

	public void setSslCert(int storeType, String store, String password, String subject)
	{
		setSslCertificate(storeType, store, password, subject);
	}

	public void setSslAcceptServerCert(String cert)
	{
		setSslServerCert(cert);
	}

	public void setSslMode(String protocol)
	{
		setSslProtocol(protocol);
	}

	public void setConnectionName(String name)
	{
		setConnectionId(name);
	}

	public void setServerInfo(ServerInfo logger)
	{
		setTraceLogger(logger);
	}

	public void setPacketHandler(DataSink sink)
	{
		setDataSink(sink);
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

	/** Opens the SSH session and the tunnel through it (setConnected(true) waits for this when SSH is enabled). */
	public void connectSsh()
	{
		getSocketClient().connectSsh();
	}

	public void setSshEnabled(boolean value)
	{
		tunnel().sshEnabled = value;
	}

	public void setSshHost(String host)
	{
		tunnel().sshHost = host;
	}

	public void setSshPort(int port)
	{
		tunnel().sshPort = port;
	}

	public void setSshUser(String user)
	{
		tunnel().sshUser = user;
	}

	public void setSshPassword(String password)
	{
		tunnel().sshPassword = password;
	}

	public void setSshFingerprint(String fingerprint)
	{
		tunnel().sshFingerprint = fingerprint;
	}

	public void setSshCert(int storeType, String store, String password, String subject)
	{
		SocketTunnel tunnel = tunnel();
		tunnel.sshCertType = storeType;
		tunnel.sshCert = store;
		tunnel.sshCertPassword = password;
		tunnel.sshCertSubject = subject;
	}

	public void setSshAuthMode(String mode)
	{
		tunnel().sshAuthMode = mode;
	}

	public void setFirewallHost(String host)
	{
		tunnel().firewallHost = host;
	}

	public void setFirewallPort(int port)
	{
		tunnel().firewallPort = port;
	}

	public void setFirewallUser(String user)
	{
		tunnel().firewallUser = user;
	}

	public void setFirewallPassword(String password)
	{
		tunnel().firewallPassword = password;
	}

	/** 0 none, 1 TUNNEL (HTTP CONNECT), 2 SOCKS4, 3 SOCKS5. */
	public void setFirewallType(int type)
	{
		tunnel().firewallType = type;
	}

	private SocketTunnel tunnel()
	{
		return getSocketClient().getTunnel();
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
