package VelreBex;

import java.util.ArrayList;

final class LoginPhase extends ConnectionPhase {
	private final LoginSettings login;
	private final ConnectionContext authenticator;

	protected LoginPhase(ChunkedChannel chunkedChannel, ChunkSettings chunkSettings, LoginSettings login,
			ConnectionContext authenticator) {
		super(chunkedChannel, chunkSettings);
		this.login = login;
		this.authenticator = authenticator;
	}

	@Override
	void performLogin() throws Exception {
		// The state is advanced before each step starts, so if a step throws, the state names that
		// step.
		state = LoginState.SENT_INITIAL_PRELOGIN_PACKET;

		// 1. Send PreLogin message
		processResponse(sendPreLogin(this.channel, login.encrypt), login);

		// 2. Encrypt (TLS/SSL Handshake)
		state = LoginState.SENT_TLS_SSL_NEGOTIATION_PACKET;
		TlsChannel tlsLayer = new TlsChannel(this.channel, login);
		// The layer is attached to the channel only after negotiation returns. LOGIN7 is the first
		// message sent through it.
		negotiateTls(tlsLayer);
		this.channel.setTlsChannel(tlsLayer);
		if (login.encrypt) {
			// The session channel is switched to TLS only when full encryption was requested.
			// Otherwise it stays plain for the rest of the connection.
			sessionChannel.setTlsChannel(tlsLayer);
		}

		// 3. Send Login7 message & Authenticate
		state = LoginState.SENT_LOGIN7_RECORD_WITH_COMPLETE_AUTHENTICATION_TOKEN;

		// One builder produces both the first token and, further down, the answer to the server's
		// SSPI token, so both calls must go through this same instance.
		AuthTokenBuilder authRequester = new AuthTokenBuilder(authenticator);

		TdsInput tdsInput = sendLogin(login, this.channel, authRequester.buildToken());

		state = LoginState.SENT_LOGIN7_RECORD_WITH_SPNEGO_PACKET;
		ResponseTokens response;
		try {
			response = TdsCodec.parseTokenStream(tdsInput, login.tdsProtocolVersion);
		} catch (Exception ex) {

			// Any parse failure is rethrown as a "Protocol" OperationException, and the original
			// exception survives only as formatted text.
			throw new OperationException("Protocol", ExceptionFormatter.format(ex));
		}

		((ChunkReader) tdsInput).finishRead();

		// The server's SSPI token holds the NTLM challenge; the Type 3 answer goes in an SSPI message (0x11)
		if (response.sspi != null) {
			if (!login.encrypt) {
				this.channel.setTlsChannel(null); // only the LOGIN7 message goes through TLS
			}
			// 17 is 0x11, the SSPI message type.
			tdsInput = this.channel.sendMessage(authRequester.buildToken(response.sspi.bytes), (short) 17);
			response = TdsCodec.parseTokenStream(tdsInput, login.tdsProtocolVersion);
			((ChunkReader) tdsInput).finishRead();
		}

		// Only the last response is processed. When an SSPI round trip happens, the response that
		// carried the challenge is never passed here.
		processResponse(response, login);

		state = LoginState.LOGGED_IN;

		// 4. Drop the TLS layer after login unless full encryption was requested
		if (!login.encrypt) {
			// When the SSPI branch has already cleared the layer, this sets it to null a second
			// time, which has no further effect.
			this.channel.setTlsChannel(null);
		}
	}

	@Override
	void cleanup() throws Exception {
		// nothing to release
	}

}
