package VelreBex;

/**
 * SQL login with user and password: PRELOGIN, the TLS handshake inside PRELOGIN packets, then LOGIN7
 * through TLS. Unless the whole session is encrypted (Encrypt/UseSSL, or the server requires it), only
 * the LOGIN7 travels inside TLS and the server's reply is read plain, as MS-TDS says.
 */
final class PasswordLoginPhase extends ConnectionPhase {
	private final LoginSettings login;

	PasswordLoginPhase(ChunkedChannel chunkedChannel, ChunkSettings chunkSettings, LoginSettings login) {
		super(chunkedChannel, chunkSettings);
		this.login = login;
	}

	@Override
	void performLogin() throws Exception {
		state = LoginState.SENT_INITIAL_PRELOGIN_PACKET;
		PreLoginResponse preLogin = sendPreLogin(this.channel, login.encrypt);
		processResponse(preLogin, login);

		// A server that cannot encrypt (ENCRYPT_NOT_SUP) takes the login in the clear.
		boolean useTls = preLogin.getEncryption() != 2;
		TlsChannel tlsLayer = null;
		if (useTls) {
			state = LoginState.SENT_TLS_SSL_NEGOTIATION_PACKET;
			tlsLayer = new TlsChannel(this.channel, login);
			negotiateTls(tlsLayer);
			this.channel.setTlsChannel(tlsLayer);
			if (login.encrypt) {
				sessionChannel.setTlsChannel(tlsLayer);
			}
		}

		state = LoginState.SENT_LOGIN7_RECORD_WITH_COMPLETE_AUTHENTICATION_TOKEN;
		TdsInput reply = sendLogin(login, this.channel, null);
		if (useTls && !login.encrypt) {
			this.channel.setTlsChannel(null);
		}

		try {
			processResponse(TdsCodec.parseTokenStream(reply, login.tdsProtocolVersion), login);
		} finally {
			((ChunkReader) reply).finishRead();
		}
		state = LoginState.LOGGED_IN;
	}

	@Override
	void cleanup() throws Exception {
		// the phase holds nothing once the login is done
	}
}
