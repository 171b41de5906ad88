package VelreBex;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The way a socket reaches its host: through a firewall proxy (type 1 TUNNEL = HTTP CONNECT with Basic
 * authorization, 2 SOCKS4, 3 SOCKS5 with user/password), and/or through an SSH tunnel (a direct-tcpip channel of
 * an SSH session). The {@link Connection} setters fill it; {@link SocketClient} opens the link through
 * {@link TunnelConnector}, which alone needs the JSch jar.
 */
class SocketTunnel
{
	boolean sshEnabled;
	String sshHost;
	int sshPort = 22;
	String sshUser;
	String sshPassword;
	String sshFingerprint;
	String sshAuthMode;
	int sshCertType;
	String sshCert;
	String sshCertPassword;
	String sshCertSubject;

	String firewallHost;
	int firewallPort;
	String firewallUser;
	String firewallPassword;
	int firewallType;

	/** An open link: the streams to the host and what closes it. */
	static class Link implements Closeable
	{
		final InputStream in;
		final OutputStream out;
		private final Closeable closer;

		Link(InputStream in, OutputStream out, Closeable closer)
		{
			this.in = in;
			this.out = out;
			this.closer = closer;
		}

		@Override
		public void close()
		{
			try
			{
				closer.close();
			}
			catch (IOException ignore)
			{
			}
		}
	}

	/** Whether the socket goes through a proxy or an SSH server. */
	boolean isUsed()
	{
		return sshEnabled || firewallType != 0;
	}

	/** Opens the link to host:port, waiting up to timeout seconds (0: as long as the system does). */
	Link open(String host, int port, int timeout, boolean daemon) throws Exception
	{
		return TunnelConnector.open(this, host, port, timeout, daemon);
	}
}
