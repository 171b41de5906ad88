package VelreBex;

/**
 * Builds the SSPI token of an NTLM login (IntegratedSecurity) for the LOGIN7 message.
 */
class AuthTokenBuilder
{
	private final ConnectionContext authenticator;

	AuthTokenBuilder(ConnectionContext authenticator) {
		this.authenticator = authenticator;
	}

	byte[] buildToken() throws Exception {
		throw new UnsupportedOperationException("The NTLM login (IntegratedSecurity) is not done yet.");
	}
}
