package VelreBex;

/**
 * The events of a {@link TlsEngine}.
 */
interface TlsEngineListener {
    void onError(int errorCode, String errorMessage);

    void onCertificateReceived(byte[] certEncoded, String subject, String issuer, String cipher, boolean[] accept);

    void onSecureConnected();

    /** TLS records to send to the server: handshake flights, then encrypted application data. */
    void processHandshake(byte[] data, int offset, int length);

    void onClosed();

    /**
     * The server certificate (DER) with its subject, issuer and trust status; accept[0] comes in true when the
     * chain is trusted, and the certificate is refused unless it goes out true.
     */
    void validateServerCertificate(byte[] cert, String certCommonName, String certIssuer, String cipher, boolean[] accept);

    void onSslStatus(String status);
}
