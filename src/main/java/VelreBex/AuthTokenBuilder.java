package VelreBex;

/**
 * Builds the SSPI tokens of an NTLM login (IntegratedSecurity): the Type 1 message for the LOGIN7 message and the
 * Type 3 answer to the server's challenge, from the User, Password and Domain of the connection.
 */
class AuthTokenBuilder
{
	private final ConnectionContext authenticator;
	private final NtlmAuthComponent ntlm = new NtlmAuthComponent(null, null);

	AuthTokenBuilder(ConnectionContext authenticator) {
		this.authenticator = authenticator;
	}

	byte[] buildToken() throws Exception {
		// TDS carries the NTLM messages as they are, not as base64 text
		ntlm.getOption(new PropertyAccessor("EncodeToken", "False"));
		ntlm.getOption(new PropertyAccessor("DecodeToken", "False"));
		String user = authenticator.getProperty("User");
		String domain = authenticator.getProperty("Domain");
		ntlm.setUser(StringUtil.isEmpty(domain) || user == null ? user : domain + "\\" + user);
		ntlm.setPassword(authenticator.getProperty("Password"));
		ntlm.createType1Message();
		return ntlm.getType1Message();
	}

	byte[] buildToken(byte[] challenge) throws Exception {
		ntlm.setChallenge(challenge);
		ntlm.createType3Message();
		return ntlm.getType3Message();
	}
}
