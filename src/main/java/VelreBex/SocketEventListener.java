package VelreBex;

/**
 * The events of a {@link SocketClient}.
 */
interface SocketEventListener
{
	void onConnected(int code, String text);

	void onConnectionStatus(String status, int code, String text);

	/** Data that arrived; the valid length is the client's getReceivedLength(). */
	void onDataIn(byte[] buffer, boolean wait);

	/** The connection ended, by either side or by an error. */
	void onDisconnected(int code, String text);

	void onError(int code, String text);

	void onReadyToSend();

	void onSslServerAuthentication(byte[] certEncoded, String subject, String issuer, String status, boolean[] accept);

	void onSslStatus(String status);
}
