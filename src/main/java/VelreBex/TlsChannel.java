/*
 * Wraps a ChunkedChannel in a client-mode TLS engine. The constructor configures the engine from
 * LoginSettings, and startHandshake starts it. Handshake bytes arrive through the processHandshake
 * callback, are exchanged over the channel, and the reply is fed back to the engine. The state
 * field moves from new to hello to ready there, and send, feedEncrypted and receive throw until it
 * is ready. After that, processHandshake passes its data to channel.processData, and receive hands
 * data to the dispatcher given through setDispatcher. Server certificates are judged by a match
 * against the configured certificate plus the CertificateValidator.
 */
package VelreBex;

class TlsChannel implements SecureChannel, TlsEngineListener {
    private final TlsEngine tlsEngine;
    /**
     * Only processHandshake changes the state; STATE_WAIT lasts only until the handshake reply has
     * been fed, unless that feed throws.
     */
    private static int STATE_NEW = 0; // initial state
    private static int STATE_HELLO = 1; // first step of the handshake
    private static int STATE_WAIT = 2; // waiting for the final step of the handshake
    private static int STATE_READY = 3; // handshake finished

    private final ChunkedChannel channel;
    private final LoginSettings config;
    private final ConnectionLogger logger;
    private final CertificateValidator certValidator;
    private String logPrefix;
    private DataDispatcher dispatcher;
    private int state;

    public TlsChannel(ChunkedChannel channel, LoginSettings config) throws Exception {
        this.channel = channel;
        this.logPrefix = channel.logPrefix;
        this.logger = channel.logger;
        this.certValidator = channel.certValidator;
        this.config = config;

        // This object fills both roles the engine constructor takes, because it implements both
        // SecureChannel and TlsEngineListener.
        tlsEngine = new TlsEngine(this, this);
        tlsEngine.setClientMode(true);
        tlsEngine.setProtocols(4032);
        tlsEngine.setCipherSuites("*");

        // Engine options are given as "Name=Value" strings; the host name comes from the
        // configured server.
        tlsEngine.config("HostName=" + config.server);
        tlsEngine.config("SSLIncludeCertChain=True");
        tlsEngine.config("ReuseSSLSession=False");
        // Engine debugging is turned on only at verbosity 5 or higher.
        if (config.verbosity >= 5)
            tlsEngine.config("DebugEnabled=True");

        // A client certificate is installed only when one is configured; its type, password and
        // subject come from the same settings.
        if (!ExceptionFormatter.isNullOrEmpty(config.sslClientCert))
            tlsEngine.setClientCertificate(config.sslClientCertType, config.sslClientCert, config.sslClientCertPassword, config.sslClientCertSubject);

        if (!ExceptionFormatter.isNullOrEmpty(config.sslServerCert))
            tlsEngine.config("SSLServerCACerts=" + ExceptionFormatter.resolveCertificate(config.sslServerCert));

        state = STATE_NEW;
    }

    /**
     * Must be called before any send or receive, which throw until processHandshake has completed
     * both handshake steps.
     */
    void startHandshake() {
        tlsEngine.start();
    }

    @Override
    public void close() {
        tlsEngine.close();
    }

    @Override
    public void send(byte[] data, int offset, int length) {
        if (state != STATE_READY)
            throw new RuntimeException("The Tls handshake process has not been finished.");

        if (logger != null) {
            logger.logEvent(
                    3,
                    this.logPrefix,
                    "Send Begin - Length: " + length,
                    "TCP",
                    "SENT");
            logger.logData(
                    5,
                    this.logPrefix,
                    data, offset, length,
                    "TCP",
                    "SENT");
        }

        tlsEngine.send(data, offset, length, 1); // last parameter, flags

        if (logger != null)
            logger.logEvent(3, this.logPrefix, "Send End.", "TCP", "SENT");
    }

    @Override
    public void feedEncrypted(byte[] data, int offset, int length) {
        // Data fed before the handshake ends is rejected; during the handshake, replies are fed
        // straight to the engine inside processHandshake instead.
        if (state != STATE_READY)
            throw new RuntimeException("The Tls handshake process has not been finished.");

        tlsEngine.feed(data, offset, length);
    }

    @Override
    public void setDispatcher(DataDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void receive(byte[] data, int offset, int length) {
        if (state != STATE_READY)
            throw new RuntimeException("The Tls handshake process has not been finished.");

        // The dispatcher must be set before data arrives after the handshake, or the data is not
        // delivered and this throws.
        if (dispatcher == null)
            throw new RuntimeException("The Dispatcher has not been set.");

        if (logger != null) {
            logger.logEvent(
                    3,
                    this.logPrefix,
                    "DataIn, Length: " + length,
                    "TCP",
                    "RECEIVE");
            logger.logData(
                    5,
                    this.logPrefix,
                    data, offset, length,
                    "TCP",
                    "RECEIVE");
        }
        dispatcher.dispatch(data, offset, length);
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        // Engine errors are only logged here; handshake failures surface as exceptions thrown from
        // processHandshake.
        if (logger != null) logger.log(0, this.logPrefix,
                "SSL|Tls error with code " + errorCode + ", " + errorMessage);
    }

    @Override
    public void onCertificateReceived(byte[] certEncoded, String subject, String issuer, String cipher,
            boolean[] accept) {
    }

    @Override
    public void onSecureConnected() {
    }

    @Override
    public void processHandshake(byte[] data, int offset, int length) {
        if (state == STATE_NEW) {
            // state changes to STATE_HELLO so that when an exception is thrown
            // inside the processing TLS packets the state can stay unchanged
            byte[] temp = new byte[length];
            System.arraycopy(data, offset, temp, 0, length);
            byte[] tlsPacket = null;

            try {
                tlsPacket = channel.exchangeHandshake(temp, (short) 18);
            }
            catch (Exception e) {
                if (logger != null)
                    logger.log(
                            0,
                            this.logPrefix,
                            ExceptionFormatter.formatException(e));
                throw new RuntimeException(e);
            }

            // Because the state changes only after a successful exchange, a failed first exchange
            // leaves STATE_NEW and the next call repeats step one.
            state = STATE_HELLO;
            tlsEngine.feed(tlsPacket, 0, tlsPacket.length);
        }
        else if (state == STATE_HELLO) {
            byte[] temp = new byte[length];
            System.arraycopy(data, offset, temp, 0, length);
            byte[] tlsPacket = null;

            try {
                tlsPacket = channel.exchangeHandshake(temp, (short) 18);
                // STATE_WAIT is set before the reply is fed; if the feed throws, the state stays
                // WAIT and later calls match no branch and do nothing.
                state = STATE_WAIT;
            }
            catch (Exception e) {
                if (logger != null)
                    logger.log(
                            0,
                            this.logPrefix,
                            ExceptionFormatter.formatException(e));
                throw new RuntimeException(e);
            }

            tlsEngine.feed(tlsPacket, 0, tlsPacket.length);

            state = STATE_READY;
        }
        else if (state == STATE_READY) {
            // Once ready, data goes to channel.processData; failures are wrapped unchecked and,
            // unlike the handshake steps, not logged.
            try {
                channel.processData(data, offset, length);
            }
            catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void onClosed() {

    }

    @Override
    public void validateServerCertificate(byte[] cert, String certCommonName, String certIssuer, String cipher,
            boolean[] accept) {
        try {
            // The match against the configured certificate runs only when the validator is
            // inactive and the certificate is not already accepted. The ternary covers the whole
            // "||" expression, so with encrypt off and no configured certificate the last argument
            // is true; otherwise it is the current accept[0].
            if (!certValidator.isActive() && !accept[0])
                accept[0] = TrustedCertMatcher.matches(
                        ExceptionFormatter.resolveCertificate(config.sslServerCert),
                        null, cert,
                        config.encrypt || config.sslServerCert != null && config.sslServerCert.length() > 0 ? accept[0] : true);
        }
        catch (OperationException ex) {
            // A failed match is only logged, and accept[0] keeps its earlier value.
            if (logger != null)
                logger.log(
                        0, logPrefix, ChannelException.describe(ex));
        }

        // The validator runs after the match either way and may still change accept[0].
        certValidator.validate(logger, cert, tlsEngine, accept);

        if (logger != null) {
            logger.log(2, logPrefix, "SSLServerAuthentication");
            if (!ExceptionFormatter.isNullOrEmpty(config.sslServerCert))
                logger.log(3, logPrefix, "User Authorized SSL Cert: ["
                        + config.sslServerCert + "]");
            logger.log(3, logPrefix, "Server Cert: [" + ExceptionFormatter.formatBytes(cert) + "]");
            logger.log(3, logPrefix, "Subject: " + certCommonName);
            logger.log(3, logPrefix, "Issuer: " + certIssuer);
            logger.log(3, logPrefix, "Status: " + cipher);
            // This logs the final decision, after both the match and the validator have run.
            logger.log(3, logPrefix, "Accept: " + (accept[0] ? "true" : "false"));
        }
    }

    @Override
    public void onSslStatus(String status) {
        if (logger != null)
            logger.log(3, logPrefix, "fireSSLStatus:" + status);
    }

}
