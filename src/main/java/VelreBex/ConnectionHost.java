package VelreBex;

/**
 * What a TDS session hears from its socket: the socket events under the session's names.
 */
interface ConnectionHost extends SocketEventListener
{
	void onMessage(int code, String text);

	void onEnvChange(String status, int code, String text);

	void onData(byte[] data, boolean last);

	void onWarning(int code, String text);

	void onComplete();

	void onUpdate(byte[] certEncoded, String subject, String issuer, String status, boolean[] accept);

	void onBinary(String status);

	@Override
	default void onConnected(int code, String text)
	{
		onMessage(code, text);
	}

	@Override
	default void onConnectionStatus(String status, int code, String text)
	{
		onEnvChange(status, code, text);
	}

	@Override
	default void onDataIn(byte[] buffer, boolean wait)
	{
		onData(buffer, wait);
	}

	/** A lost or closed connection is an error of the session. */
	@Override
	default void onDisconnected(int code, String text)
	{
		onError(code, text);
	}

	@Override
	default void onReadyToSend()
	{
		onComplete();
	}

	@Override
	default void onSslServerAuthentication(byte[] certEncoded, String subject, String issuer, String status, boolean[] accept)
	{
		onUpdate(certEncoded, subject, issuer, status, accept);
	}

	@Override
	default void onSslStatus(String status)
	{
		onBinary(status);
	}
}
