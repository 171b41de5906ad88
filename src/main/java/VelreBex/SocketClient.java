package VelreBex;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

/**
 * A TCP client: connects with a timeout, then a reader thread hands what arrives to the listener.
 * The SSL settings are accepted and not used: the socket stays plain (SslProtocol NONE), since TDS runs its
 * TLS inside its own packets (TlsChannel). With a firewall proxy or an SSH tunnel ({@link SocketTunnel}) the
 * connection goes through them; with SSH it is opened by {@link #connectSsh}.
 */
class SocketClient
{
	private final SocketEventListener listener;
	private final Map<String, String> settings = new HashMap<String, String>();
	private String host;
	private int port;
	private int timeout = 60;
	private boolean linger;
	private volatile Closeable socket;
	private OutputStream out;
	private int receivedLength;
	private final SocketTunnel tunnel = new SocketTunnel();

	public SocketClient(SocketEventListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Sets a "Name=Value" setting, or returns the value of "Name". Read here: UseIPv6, UseDaemonThreads,
	 * InBufferSize and ReduceMemoryAllocation; the others are kept.
	 */
	public String config(String setting)
	{
		int at = setting.indexOf('=');
		if (at < 0)
		{
			return StringUtil.orDefault(settings.get(setting.trim().toLowerCase()), "");
		}
		settings.put(setting.substring(0, at).trim().toLowerCase(), setting.substring(at + 1).trim());
		return "";
	}

	public void setSslProvider(int provider)
	{
	}

	public void setSslProtocol(String protocol)
	{
	}

	public void setSslCert(int storeType, String store, String password, String subject)
	{
	}

	public void setSslServerCertFile(String file)
	{
	}

	public void setSslServerCert(int storeType, String store, String password, String subject)
	{
	}

	public void setRemoteHost(String host)
	{
		this.host = host;
	}

	public void setRemotePort(int port)
	{
		this.port = port;
	}

	/** The connect timeout in seconds; 0 waits as long as the system does. */
	public void setCount(int seconds)
	{
		timeout = seconds;
	}

	/** SO_LINGER: whether closing waits (up to the timeout) for the unsent data. */
	public void setAppend(boolean value)
	{
		linger = value;
	}

	/** Connects (blocking, up to the timeout), or disconnects. */
	public void setEnabled(boolean value)
	{
		if (!value)
		{
			close(socket, 0, "Disconnected.");
		}
		else if (socket == null && !tunnel.sshEnabled)
		{
			connect();
		}
	}

	/** Connects through the SSH tunnel (blocking, up to the timeout). */
	public void connectSsh()
	{
		if (socket == null)
		{
			connect();
		}
	}

	public SocketTunnel getTunnel()
	{
		return tunnel;
	}

	/** Whether it is connected. */
	public boolean hasMore()
	{
		return socket != null;
	}

	/** The length of the data in the buffer of the current onDataIn. */
	public int getReceivedLength()
	{
		return receivedLength;
	}

	public void send(byte[] buffer, int offset, int length)
	{
		Closeable current = socket;
		if (current == null)
		{
			throw new OperationException("Send", "The connection to " + host + ":" + port + " is closed.");
		}
		try
		{
			synchronized (current)
			{
				out.write(buffer, offset, length);
				out.flush();
			}
		}
		catch (IOException e)
		{
			throw new OperationException("Send", "Could not send to " + host + ":" + port + ": " + e.getMessage(), e);
		}
	}

	/** Nothing to do: what is sent goes straight to the socket. */
	public void flush()
	{
	}

	/** Sends the text as UTF-8. */
	public void writeSql(String text)
	{
		byte[] bytes = StringUtil.toBytes(text);
		send(bytes, 0, bytes.length);
	}

	/** Sends the text as UTF-8, as {@link #writeSql}. */
	public void writeQuoted(String text)
	{
		writeSql(text);
	}

	/** Sends the text as UTF-8, as {@link #writeSql}. */
	public void writeIdentifier(String text)
	{
		writeSql(text);
	}

	/** Sends two bytes, most significant first. */
	public void writeShort(int value)
	{
		send(new byte[] { (byte) (value >> 8), (byte) value }, 0, 2);
	}

	/** Sends four bytes, most significant first. */
	public void writeInt(int value)
	{
		send(new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value }, 0, 4);
	}

	/** A socket from the javax.net.SocketFactory class named by the SocketFactory setting, or a plain one. */
	private Socket createSocket() throws Exception
	{
		String factory = settings.get("socketfactory");
		if (!StringUtil.hasText(factory)) return new Socket();
		return ((javax.net.SocketFactory) Class.forName(factory.trim()).getDeclaredConstructor().newInstance()).createSocket();
	}

	private void connect()
	{
		if (tunnel.isUsed())
		{
			connectThroughTunnel();
			return;
		}
		final Socket connecting;
		final InputStream in;
		try
		{
			connecting = createSocket();
		}
		catch (Exception e)
		{
			throw new OperationException("Connect", "Cannot make a socket with the SocketFactory " + settings.get("socketfactory") + ": " + ErrorCodeException.describe(e), e);
		}
		try
		{
			connecting.setSoLinger(linger, timeout);
			connecting.connect(new InetSocketAddress(resolve(), port), timeout * 1000);
			out = connecting.getOutputStream();
			in = connecting.getInputStream();
		}
		catch (IOException e)
		{
			try
			{
				connecting.close();
			}
			catch (IOException ignore)
			{
			}
			listener.onError(1, e.toString());
			throw new OperationException("Connect", "Could not connect to " + host + ":" + port + ": " + ErrorCodeException.describe(e), e);
		}
		started(connecting, in);
	}

	private void connectThroughTunnel()
	{
		SocketTunnel.Link link;
		try
		{
			link = tunnel.open(host, port, timeout, StringUtil.toBoolean(settings.get("usedaemonthreads"), true));
		}
		catch (Exception e)
		{
			listener.onError(1, e.toString());
			String via = tunnel.sshEnabled ? "the SSH server " + tunnel.sshHost + ":" + tunnel.sshPort : "the firewall " + tunnel.firewallHost + ":" + tunnel.firewallPort;
			throw new OperationException("Connect", "Could not connect to " + host + ":" + port + " through " + via + ": " + ErrorCodeException.describe(e), e);
		}
		out = link.out;
		started(link, link.in);
	}

	/** Takes the connected link as the current one and starts its reader thread. */
	private void started(final Closeable connecting, final InputStream in)
	{
		final byte[] buffer = new byte[Integer.decode(StringUtil.orDefault(settings.get("inbuffersize"), "65536"))];
		socket = connecting;
		listener.onConnectionStatus("RemoteHostConnected", 0, host + ":" + port);
		listener.onConnected(0, "OK");
		listener.onReadyToSend();

		Thread reader = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				read(connecting, in, buffer);
			}
		}, "SocketClient " + host + ":" + port);
		reader.setDaemon(StringUtil.toBoolean(settings.get("usedaemonthreads"), true));
		reader.start();
	}

	/** The address of the host; with UseIPv6 an IPv6 one where it has one, else an IPv4 one where it has one. */
	private InetAddress resolve() throws IOException
	{
		boolean ipv6 = StringUtil.toBoolean(settings.get("useipv6"), false);
		InetAddress[] addresses = InetAddress.getAllByName(host);
		for (InetAddress address : addresses)
		{
			if (address instanceof Inet6Address == ipv6)
			{
				return address;
			}
		}
		return addresses[0];
	}

	/** Reads until the connection ends; with ReduceMemoryAllocation every onDataIn gets the same buffer. */
	private void read(Closeable connected, InputStream in, byte[] buffer)
	{
		boolean reuse = StringUtil.toBoolean(settings.get("reducememoryallocation"), false);
		try
		{
			for (int n = in.read(buffer); n >= 0; n = in.read(buffer))
			{
				receivedLength = n;
				listener.onDataIn(reuse ? buffer : java.util.Arrays.copyOf(buffer, n), false);
			}
			close(connected, 0, "Connection closed by the remote host.");
		}
		catch (IOException e)
		{
			if (socket == connected)
			{
				listener.onError(1, e.toString());
			}
			close(connected, 1, e.toString());
		}
	}

	/** Closes the socket and reports it, once, if it is still the current one. */
	private void close(Closeable closing, int code, String text)
	{
		synchronized (this)
		{
			if (closing == null || socket != closing)
			{
				return;
			}
			socket = null;
		}
		try
		{
			closing.close();
		}
		catch (IOException ignore)
		{
		}
		listener.onDisconnected(code, text);
	}
}
