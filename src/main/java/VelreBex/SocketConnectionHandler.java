/*
 * Wraps a SocketClient and is also its event listener: the constructor configures the client
 * (daemon threads, line length, input buffer, IPv6 by host form, SSL protocol NONE, disabled), and
 * transport calls are mostly forwarded to it. Incoming data goes to a DataHandler if set,
 * otherwise to the DataSink; a failure there is kept in pendingError and the client is disabled.
 * Server certificates pass a trust check against the configured certificate and then the
 * CertificateValidator. Every event is traced when a TraceLogger is set.
 */
package VelreBex;

/**
 * Socket connection to a host and port with SSL settings and trace logging.
 */
class SocketConnectionHandler implements SocketTransport, SocketEventListener
{
	private SocketEventListener listener;
	/**
	 * Built with this object as its event listener, so the on... methods below receive the
	 * client's callbacks.
	 */
	private final SocketClient socketClient = new SocketClient(this);
	private DataSink dataSink;
	private DataHandler dataHandler;
	private int bufferSize;
	private int flags;
	private String certificateFile;
	private OperationException pendingError;
	private TraceLogger logger = null;
	private CertificateValidator certValidator = CertificateValidators.DEFAULT;
	private String connectionLabel;
	/**
	 * Passed to each log category; stays null until setConnectionId gives a non-null value.
	 */
	private String connectionId;

	public SocketConnectionHandler(String hostname, int port)
	{
		socketClient.config("UseDaemonThreads=true");
		socketClient.setSslProvider(1);
		socketClient.config("MaxLineLength=65536");
		socketClient.config("InBufferSize=0x40000");

		// A colon marks an IPv6 literal: "::1" turns UseIPv6 on, while "db.local" or a null host
		// turns it off.
		if (hostname != null && hostname.indexOf(":") > -1)
		{
			socketClient.config("UseIPv6=true");
		}
		else
		{
			socketClient.config("UseIPv6=false");
		}

		// Include the intermediate certificate chain.
		socketClient.config("SSLIncludeCertChain=1");

		// Starts disabled; setEnabled passes the flag straight to the client.
		socketClient.setEnabled(false);

		// Set the default host.
		socketClient.setRemoteHost(hostname);

		// Set the default port.
		socketClient.setRemotePort(port);

		// Start with 'None' protocol.
		socketClient.setSslProtocol("NONE");

		// 40 * 1024 = 40960 bytes.
		bufferSize = 40 * 1024;
		flags = 0;
		connectionLabel = "ClientPort";
	}

	/** The TCP client underneath (its SSH tunnel and firewall settings). */
	protected SocketClient getSocketClient()
	{
		return socketClient;
	}

	public void setListener(SocketEventListener listener)
	{
		this.listener = listener;
	}

	@Override
	public String applySetting(String value)
	{
		// Either setting switches the SSL provider from 1 to 0, and the string is still passed to
		// config, whose result is returned.
		if (StringUtil.equalsIgnoreCase(value, "UseInternalSecurityAPI=true") || 
				StringUtil.equalsIgnoreCase(value, "UsePlatformSecurityAPI=true"))
		{
			socketClient.setSslProvider(0);
		}

		return socketClient.config(value);
	}

	@Override
	public void setEnabled(boolean value)
	{
		socketClient.setEnabled(value);
	}

	@Override
	public void setCount(int value)
	{
		// Zero is ignored, so any count set earlier stays in effect.
		if(value == 0)
		{
			return;
		}
		
		socketClient.setCount(value);
	}

	@Override
	public void setSslCertificate(int storeType, String store, String password, String subject)
	{
		socketClient.setSslCert(storeType, store, password, subject);
	}

	@Override
	public void setSslServerCert(String certificate) {
		// Kept so onSslServerAuthentication can load it for the trust check.
		this.certificateFile = certificate;

		boolean setServerCert = false;
		// When the value names a file, it is applied as the server certificate file; a failure is
		// logged at level 4 and rethrown unchecked.
		if (StringUtil.isFile(certificate)) {
			try {
				// Set the server certificate.
				socketClient.setSslServerCertFile(certificate);
				setServerCert = true;
			} catch (Exception e) {
				if (logger != null) {
					logger.log(4, LogCategory.MAIN.forConnection(connectionId).withDetail("SSLServerCert File"), StringUtil.errorMessage(e));
				}

				throw new RuntimeException("Set SSL server certificate failed: " + e);
			}
		}

		String s;
		try {
			// Now update the encoded certificate
			s = StringUtil.readText(certificate, false);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		if (!StringUtil.isEmpty(s)) {
			// Text with "-----BEGIN" must have "-----END" somewhere after it or the call fails;
			// text without a BEGIN marker is not checked.
			int pos = s.indexOf("-----BEGIN");
			if (pos != -1) {
				// PEM cert, check trailer
				pos = s.indexOf("-----END", pos + 5);
				if (pos == -1) {
					throw new RuntimeException("Invalid certificate, could not find trailer after -----BEGIN");
				}
			}
		}

		// The encoded form is used only when no certificate file was applied, so a file path sets
		// the certificate once.
		if (!setServerCert && s != null && s.length() > 0) {
			try {
				socketClient.setSslServerCert(9, s, "", "*");
			} catch (Exception e) {
				if (logger != null) {
					logger.log(4, LogCategory.MAIN.forConnection(connectionId).withDetail("SSLServerCert Encoded"), StringUtil.errorMessage(e));
				}

				throw new RuntimeException("Set SSL server certificate failed: " + e);
			}
		}

		try {
			if (s != null && s.length() > 0) {
				// Set CA trust options.
				socketClient.config("SSLServerCACerts=" + s);
			}
		} catch (Exception e) {
			// Failure is only logged.
			if (logger != null) {
				logger.log(4, LogCategory.MAIN.forConnection(connectionId).withDetail("SSLServerCACert"), StringUtil.errorMessage(e));
			}
		}
	}

	@Override
	public void setTraceLogger(TraceLogger logger)
	{
		this.logger = logger;
	}

	@Override
	public void setCertificateValidator(CertificateValidator validator)
	{
		certValidator = validator;
	}

	@Override
	public void setConnectionId(String value)
	{
		if(value != null)
		{
			connectionId = value;
			// An id of "abc" gives the label "[Connection: abc]"; null keeps the previous id and
			// label.
			connectionLabel = "[Connection: " + value + "]";
		}
	}

	@Override
	public void setDataSink(DataSink value)
	{
		this.dataSink = value;
	}
	
	@Override
	public void setSslProtocol(String value)
	{
		socketClient.setSslProtocol(value);
	}
	
	@Override
	public void writeSql(String sql)
	{
		socketClient.writeSql(sql);
	}
	@Override
	public void writeQuoted(String value)
	{
		socketClient.writeQuoted(value);
	}
	
	@Override
	public void writeIdentifier(String value)
	{
		socketClient.writeIdentifier(value);
	}
	
	@Override
	public void writeShort(int value) 
	{
		socketClient.writeShort(value);
	}
	
	@Override
	public boolean hasMore() {
		return socketClient.hasMore();
	}

	@Override
	public void setAppend(boolean value) 
	{
		socketClient.setAppend(value);
	}
	
	@Override
	public void flush() {
		socketClient.flush();
	}
	
	@Override
	public void setRemoteHost(String value) 
	{
		socketClient.setRemoteHost(value);
	}
	
	@Override
	public void writeInt(int value)
	{
		socketClient.writeInt(value);
	}
	
	@Override
	public void setRemotePort(int value) 
	{
		socketClient.setRemotePort(value);
	}
	
	@Override
	public void endRecord()
	{
	}

	@Override
	public void writeBytes(byte[] buffer, int offset, int length)
	{
		// A null buffer or zero length sends nothing and logs nothing.
		if (buffer == null || length == 0)
		{
			return;
		}

		if(logger != null)
		{
			// The length is logged at level 3 and the bytes are dumped at level 5 before sending;
			// "Send End." follows once send returns.
			logger.log(3, LogCategory.OUTGOING.forConnection(connectionId), "Send Begin - Length: " + length);
			logger.logData(5, LogCategory.OUTGOING.forConnection(connectionId), buffer, offset, length);
		}

		socketClient.send(buffer, offset, length);

		if(logger != null)
		{
			logger.log(3, LogCategory.OUTGOING.forConnection(connectionId), "Send End.");
		}
	}

	@Override
	public void onConnected(int flags, String ack)
	{
		if(logger != null)
		{
			logger.log(2, LogCategory.INCOMING.forConnection(connectionId), "Connected (" + flags + " - " + ack + ")");
		}
	}

	@Override
	public void onSslServerAuthentication(byte[] certEncoded, String subject, String issuer, 
			String trustStatus, boolean[] accept)
	{
		// The built-in trust check runs only when the validator does not replace it and the client
		// has not already accepted; its result overwrites accept[0], and an exception from it is
		// only logged, leaving accept[0] as it was.
		if (!certValidator.replacesDefaultCheck() && !accept[0]) {
			try {
				accept[0] = TrustedCertificates.check(connectionId, StringUtil.loadCertificate(certificateFile), logger, certEncoded, accept[0]);
			} catch (Exception e) {
				if (logger != null) {
					logger.log(0, LogCategory.MAIN.forConnection(connectionId), ChannelException.describe(e));
				}
			}
		}

		if(logger != null)
		{
			logger.log(2, LogCategory.MAIN.forConnection(connectionId), "SSLServerAuthentication");
			logger.log(3, LogCategory.MAIN.forConnection(connectionId), "CertEncoded: ");
			logger.logData(3, LogCategory.MAIN.forConnection(connectionId), certEncoded, 0, certEncoded.length);
			logger.log(3, LogCategory.MAIN.forConnection(connectionId), "Subject: " + subject);
			logger.log(3, LogCategory.MAIN.forConnection(connectionId), "Issuer: " + issuer);
			logger.log(3, LogCategory.MAIN.forConnection(connectionId), "Status: " + trustStatus);
			logger.log(3, LogCategory.MAIN.forConnection(connectionId), "Accept: " + (accept[0] ? "true" : "false"));
		}

		// Always called last with the same one-element array, so the validator sees the decision
		// reached so far and can change it.
		certValidator.validate(logger, certEncoded, socketClient, accept);
	}
	
	@Override
	public void onDataIn(byte[] buffer, boolean wait)
	{
		if(buffer == null)
		{
			return;
		}

		// Uses the buffer's full length unless a DataSink is set, in which case the client's
		// received length is used both for tracing and for the write below.
		int length = buffer.length;
		if(dataSink != null)
		{
			length = socketClient.getReceivedLength();
		}
		
		if(logger != null)
		{
			logger.log(3, LogCategory.INCOMING.forConnection(connectionId), "DataIn, Length: " + length);
			logger.logData(5, LogCategory.INCOMING.forConnection(connectionId), buffer, 0, length);
		}

		// A DataHandler takes precedence and receives the whole buffer; the DataSink is used only
		// when no handler is set.
		if(dataHandler != null)
		{
			try 
			{
				dataHandler.handle(buffer);
			} 
			catch (Exception e) 
			{
				if(logger != null)
				{
					logger.log(0, LogCategory.INCOMING.forConnection(connectionId), ErrorFormatter.format(e));
				}
	
				// Any other exception is wrapped with a null code; the error is kept and the
				// client disabled, so later data is not delivered after a failure.
				if(e instanceof OperationException)
				{
					pendingError = (OperationException)e;
				}
				else
				{
					pendingError = new OperationException(null, StringUtil.errorMessage(e), e);
				}
				socketClient.setEnabled(false);
			}
		}
		else if(dataSink != null)
		{
			try 
			{
				dataSink.write(buffer, 0 , socketClient.getReceivedLength());
			} 
			catch (Exception e) 
			{
				if(logger != null)
				{
					logger.log(0, LogCategory.INCOMING.forConnection(connectionId), ErrorFormatter.format(e));
				}
	
				if(e instanceof OperationException)
				{
					pendingError = (OperationException)e;
				}
				else
				{
					pendingError = new OperationException(null, StringUtil.errorMessage(e), e);
				}
				socketClient.setEnabled(false);
			}
		}
	}
	
	@Override
	public void onConnectionStatus(String stateName, int statusCode, String message)
	{
		if(logger != null)
		{
			logger.log(2, LogCategory.MAIN.forConnection(connectionId), "ConnectionStatus: " + stateName + " (" + statusCode + " - " + message + ")");
		}
	}
	
	@Override
	public void onDisconnected(int code, String text)
	{
		try
		{
			// An exception from the outer listener is logged at level 0 rather than thrown, so the
			// disconnect trace below is still written.
			if(listener != null)
			{
				listener.onDisconnected(code, text);
			}
		}
		catch(Exception ignore)
		{
			if(logger != null)
			{
				logger.log(0, LogCategory.MAIN.forConnection(connectionId), ErrorFormatter.format(ignore));
			}
		}

		if(logger != null)
		{
			logger.log(2, LogCategory.MAIN.forConnection(connectionId), "Disconnected (" + code + " - " + text + ")");
		}
	}
		
	@Override
	public void onError(int code, String text) 
	{
		if(logger != null)
		{
			logger.log(0, LogCategory.MAIN.forConnection(connectionId), "Socket Error (" + code + " - " + text + ")");
		}
	}

	@Override
	public void onReadyToSend()
	{
	}

	@Override
	public void onSslStatus(String status) 
	{
		if(logger != null)
		{
			logger.log(3, LogCategory.MAIN.forConnection(connectionId), "SSLStatus: " + status);
		}
	}
}
