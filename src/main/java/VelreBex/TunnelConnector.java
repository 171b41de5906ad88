package VelreBex;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import com.jcraft.jsch.ChannelDirectTCPIP;
import com.jcraft.jsch.HostKey;
import com.jcraft.jsch.HostKeyRepository;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Proxy;
import com.jcraft.jsch.ProxyHTTP;
import com.jcraft.jsch.ProxySOCKS4;
import com.jcraft.jsch.ProxySOCKS5;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UserInfo;

/**
 * Opens the link of a {@link SocketTunnel} with JSch: the firewall handshake (JSch's HTTP CONNECT, SOCKS4 and
 * SOCKS5 proxies, each for this connection only), and the SSH session whose direct-tcpip channel carries the
 * connection, after the server's host key is checked against SSHServerFingerPrint.
 */
final class TunnelConnector
{
	private TunnelConnector()
	{
	}

	static SocketTunnel.Link open(SocketTunnel tunnel, String host, int port, int timeout, boolean daemon) throws Exception
	{
		final Proxy proxy = createProxy(tunnel);
		if (!tunnel.sshEnabled)
		{
			proxy.connect(null, host, port, timeout * 1000);
			proxy.getSocket().setSoTimeout(0);
			return new SocketTunnel.Link(proxy.getInputStream(), proxy.getOutputStream(), proxy.getSocket());
		}
		JSch jsch = new JSch();
		jsch.setHostKeyRepository(new FingerprintCheck(tunnel.sshFingerprint));
		if (StringUtil.equalsIgnoreCase("Public_Key", tunnel.sshAuthMode) && StringUtil.hasText(tunnel.sshCert))
		{
			byte[] pass = tunnel.sshCertPassword == null ? null : StringUtil.toBytes(tunnel.sshCertPassword);
			jsch.addIdentity("SSHClientCert", readKey(tunnel), null, pass);
		}
		final Session session = jsch.getSession(tunnel.sshUser, tunnel.sshHost, tunnel.sshPort);
		session.setConfig("StrictHostKeyChecking", "yes");
		if (StringUtil.equalsIgnoreCase("Public_Key", tunnel.sshAuthMode))
		{
			session.setConfig("PreferredAuthentications", "publickey");
		}
		else if (StringUtil.equalsIgnoreCase("Password", tunnel.sshAuthMode))
		{
			session.setConfig("PreferredAuthentications", "password,keyboard-interactive");
		}
		if (tunnel.sshPassword != null) session.setPassword(tunnel.sshPassword);
		session.setDaemonThread(daemon);
		if (proxy != null) session.setProxy(proxy);
		final ChannelDirectTCPIP[] channel = new ChannelDirectTCPIP[1];
		SocketTunnel.Link closer = new SocketTunnel.Link(null, null, () -> {
			if (channel[0] != null) channel[0].disconnect();
			session.disconnect();
		});
		try
		{
			session.connect(timeout * 1000);
			channel[0] = (ChannelDirectTCPIP) session.openChannel("direct-tcpip");
			channel[0].setHost(host);
			channel[0].setPort(port);
			InputStream in = channel[0].getInputStream();
			OutputStream out = channel[0].getOutputStream();
			channel[0].connect(timeout * 1000);
			return new SocketTunnel.Link(in, out, closer);
		}
		catch (Exception e)
		{
			closer.close();
			throw e;
		}
	}

	private static Proxy createProxy(SocketTunnel tunnel)
	{
		String host = tunnel.firewallHost;
		int port = tunnel.firewallPort;
		String password = StringUtil.orDefault(tunnel.firewallPassword, "");
		switch (tunnel.firewallType)
		{
			case 1:
				ProxyHTTP http = port > 0 ? new ProxyHTTP(host, port) : new ProxyHTTP(host);
				if (tunnel.firewallUser != null) http.setUserPasswd(tunnel.firewallUser, password);
				return http;
			case 2:
				ProxySOCKS4 socks4 = port > 0 ? new ProxySOCKS4(host, port) : new ProxySOCKS4(host);
				if (tunnel.firewallUser != null) socks4.setUserPasswd(tunnel.firewallUser, password);
				return socks4;
			case 3:
				ProxySOCKS5 socks5 = port > 0 ? new ProxySOCKS5(host, port) : new ProxySOCKS5(host);
				if (tunnel.firewallUser != null) socks5.setUserPasswd(tunnel.firewallUser, password);
				return socks5;
			default:
				return null;
		}
	}

	/**
	 * The private key of SSHClientCert: a key file or key text JSch reads (PEM, OpenSSH, PuTTY), or for the
	 * PFXFILE/PFXBLOB/JKSFILE/JKSBLOB types the key of the store entry whose subject holds SSHClientCertSubject.
	 */
	private static byte[] readKey(SocketTunnel tunnel) throws Exception
	{
		int type = tunnel.sshCertType;
		if (type < 2 || type > 5)
		{
			return StringUtil.toBytes(StringUtil.readText(tunnel.sshCert, false));
		}
		KeyStore store = KeyStore.getInstance(type < 4 ? "PKCS12" : "JKS");
		char[] pass = StringUtil.orDefault(tunnel.sshCertPassword, "").toCharArray();
		InputStream in = type % 2 == 0 ? new FileInputStream(tunnel.sshCert)
				: new java.io.ByteArrayInputStream(java.util.Base64.getMimeDecoder().decode(tunnel.sshCert));
		try
		{
			store.load(in, pass);
		}
		finally
		{
			in.close();
		}
		String subject = StringUtil.orDefault(tunnel.sshCertSubject, "*");
		for (Enumeration<String> aliases = store.aliases(); aliases.hasMoreElements();)
		{
			String alias = aliases.nextElement();
			X509Certificate cert = (X509Certificate) store.getCertificate(alias);
			if (store.isKeyEntry(alias) && ("*".equals(subject) || (cert != null && cert.getSubjectX500Principal().getName().contains(subject))))
			{
				PrivateKey key = (PrivateKey) store.getKey(alias, pass);
				return StringUtil.toBytes("-----BEGIN PRIVATE KEY-----\n" + java.util.Base64.getMimeEncoder().encodeToString(key.getEncoded())
						+ "\n-----END PRIVATE KEY-----\n");
			}
		}
		throw new OperationException("SSH", "No private key with the subject '" + subject + "' in the SSHClientCert store.");
	}

	/** Whether the host key has the fingerprint: MD5 (hex with colons) or SHA256 (base64), with or without its "MD5:"/"SHA256:" prefix. */
	private static boolean fingerprintMatches(String expected, byte[] key) throws Exception
	{
		String want = expected.trim();
		if (want.regionMatches(true, 0, "MD5:", 0, 4)) want = want.substring(4);
		if (want.regionMatches(true, 0, "SHA256:", 0, 7)) want = want.substring(7);
		StringBuilder md5 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(key))
		{
			md5.append(md5.length() == 0 ? "" : ":").append(String.format("%02x", b & 0xff));
		}
		String sha256 = java.util.Base64.getEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-256").digest(key));
		return want.equalsIgnoreCase(md5.toString()) || want.replace("=", "").equals(sha256);
	}

	/** Accepts the host key SSHServerFingerPrint names, or any host key when none is given. */
	private static class FingerprintCheck implements HostKeyRepository
	{
		private final String fingerprint;

		FingerprintCheck(String fingerprint)
		{
			this.fingerprint = fingerprint;
		}

		@Override
		public int check(String host, byte[] key)
		{
			try
			{
				return !StringUtil.hasText(fingerprint) || fingerprintMatches(fingerprint, key) ? OK : NOT_INCLUDED;
			}
			catch (Exception e)
			{
				return NOT_INCLUDED;
			}
		}

		@Override
		public void add(HostKey hostkey, UserInfo ui)
		{
		}

		@Override
		public void remove(String host, String type)
		{
		}

		@Override
		public void remove(String host, String type, byte[] key)
		{
		}

		@Override
		public String getKnownHostsRepositoryID()
		{
			return "SSHServerFingerPrint";
		}

		@Override
		public HostKey[] getHostKey()
		{
			return new HostKey[0];
		}

		@Override
		public HostKey[] getHostKey(String host, String type)
		{
			return new HostKey[0];
		}
	}
}
