package VelreBex;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLEngineResult.HandshakeStatus;
import javax.net.ssl.SSLEngineResult.Status;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * A TLS client on SSLEngine whose records travel through the listener: each flight of the client goes out
 * through processHandshake, and the server's answer comes back through feed, so the handshake runs within
 * start(). Afterwards send encrypts and feed decrypts to the channel. A new SSLContext per engine means no
 * session is reused.
 */
class TlsEngine {
    private final TlsEngineListener listener;
    private final SecureChannel channel;
    private final Map<String, String> settings = new HashMap<String, String>();
    private boolean clientMode;
    private String[] protocols = { "TLSv1.2" };
    private String[] cipherSuites;
    private SSLEngine engine;
    private ByteBuffer inbound = ByteBuffer.allocate(0); // received bytes not yet a whole record
    private ByteBuffer outbound; // records not yet handed to the listener
    private ByteBuffer plain;

    TlsEngine(TlsEngineListener listener, SecureChannel channel) {
        this.listener = listener;
        this.channel = channel;
    }

    void setClientMode(boolean clientMode) {
        this.clientMode = clientMode;
    }

    /**
     * The protocols as bit pairs: 0xC0 TLS 1.0, 0x300 TLS 1.1, 0xC00 TLS 1.2. Only the highest is enabled,
     * and never TLS 1.3: the TDS handshake takes exactly two round trips.
     */
    void setProtocols(int protocolMask) {
        String protocol = (protocolMask & 0xC00) != 0 ? "TLSv1.2"
                : (protocolMask & 0x300) != 0 ? "TLSv1.1" : (protocolMask & 0xC0) != 0 ? "TLSv1" : null;
        if (protocol == null)
            throw new OperationException("TLS", "None of TLS 1.0 to 1.2 is enabled (" + protocolMask + ").");
        protocols = new String[] { protocol };
    }

    /** A comma-separated list of cipher suites; "*" keeps the defaults. */
    void setCipherSuites(String suites) {
        cipherSuites = "*".equals(suites) ? null : ExceptionFormatter.split(suites, ",");
    }

    /** Sets a "Name=Value" setting. Read here: HostName and SSLServerCACerts; the others are kept. */
    void config(String setting) {
        int at = setting.indexOf('=');
        settings.put(setting.substring(0, at).trim().toLowerCase(), setting.substring(at + 1).trim());
    }

    void setClientCertificate(int storeType, String store, String password, String subject) {
        throw new UnsupportedOperationException("SSL client certificates (SSLClientCert) are not done yet.");
    }

    /** Drops the session without a close_notify: TDS just stops encrypting after a login-only TLS. */
    void close() {
        if (engine != null)
            engine.closeOutbound();
        listener.onClosed();
    }

    /** Begins the client handshake, which ends within this call. */
    void start() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[] { new ServerCheck() }, null);
            String host = settings.get("hostname");
            engine = host == null ? context.createSSLEngine() : context.createSSLEngine(host, -1);
            engine.setUseClientMode(clientMode);
            engine.setEnabledProtocols(protocols);
            if (cipherSuites != null)
                engine.setEnabledCipherSuites(cipherSuites);
            outbound = ByteBuffer.allocate(engine.getSession().getPacketBufferSize());
            plain = ByteBuffer.allocate(engine.getSession().getApplicationBufferSize());
            engine.beginHandshake();
            pump();
        }
        catch (GeneralSecurityException e) {
            throw fail(e);
        }
        catch (SSLException e) {
            throw fail(e);
        }
    }

    /** Encrypts application data and hands the records to the listener; the flags are not used. */
    void send(byte[] data, int offset, int length, int flags) {
        try {
            ByteBuffer source = ByteBuffer.wrap(data, offset, length);
            do {
                wrap(source);
            } while (source.hasRemaining());
            flush();
        }
        catch (SSLException e) {
            throw fail(e);
        }
    }

    /** Takes bytes from the server, which may end within a record. */
    void feed(byte[] data, int offset, int length) {
        ByteBuffer joined = ByteBuffer.allocate(inbound.remaining() + length);
        joined.put(inbound).put(data, offset, length).flip();
        inbound = joined;
        try {
            pump();
        }
        catch (SSLException e) {
            throw fail(e);
        }
    }

    /**
     * Runs the engine until it waits for the server. A flight is handed on once whole, and the listener may
     * feed the answer from within processHandshake.
     */
    private void pump() throws SSLException {
        while (true) {
            HandshakeStatus status = engine.getHandshakeStatus();
            if (status == HandshakeStatus.NEED_TASK) {
                for (Runnable task = engine.getDelegatedTask(); task != null; task = engine.getDelegatedTask())
                    task.run();
            }
            else if (status == HandshakeStatus.NEED_WRAP)
                wrap(ByteBuffer.allocate(0));
            else if (outbound.position() > 0)
                flush();
            else if (!inbound.hasRemaining() || !unwrap())
                return;
        }
    }

    private void wrap(ByteBuffer source) throws SSLException {
        while (true) {
            SSLEngineResult result = engine.wrap(source, outbound);
            if (result.getStatus() == Status.BUFFER_OVERFLOW) {
                outbound = grow(outbound, engine.getSession().getPacketBufferSize());
                continue;
            }
            if (result.getStatus() == Status.CLOSED && result.bytesProduced() == 0)
                throw new SSLException("The TLS session is closed.");
            if (result.getHandshakeStatus() == HandshakeStatus.FINISHED)
                finished();
            return;
        }
    }

    /** Decrypts one record; false when the rest is not a whole record or the session is closed. */
    private boolean unwrap() throws SSLException {
        SSLEngineResult result = engine.unwrap(inbound, plain);
        if (result.getStatus() == Status.BUFFER_OVERFLOW) {
            plain = grow(plain, engine.getSession().getApplicationBufferSize());
            return true;
        }
        if (result.getHandshakeStatus() == HandshakeStatus.FINISHED)
            finished();
        if (plain.position() > 0) {
            byte[] data = new byte[plain.position()];
            plain.flip();
            plain.get(data);
            plain.clear();
            channel.receive(data, 0, data.length);
        }
        return result.getStatus() == Status.OK;
    }

    private void flush() {
        if (outbound.position() == 0)
            return;
        byte[] records = new byte[outbound.position()];
        outbound.flip();
        outbound.get(records);
        outbound.clear();
        listener.processHandshake(records, 0, records.length);
    }

    private void finished() {
        listener.onSslStatus("Handshake finished: " + engine.getSession().getProtocol() + ", "
                + engine.getSession().getCipherSuite());
        listener.onSecureConnected();
    }

    private static ByteBuffer grow(ByteBuffer buffer, int more) {
        ByteBuffer grown = ByteBuffer.allocate(buffer.capacity() + more);
        buffer.flip();
        return grown.put(buffer);
    }

    private OperationException fail(Exception e) {
        listener.onError(1, ExceptionFormatter.describe(e));
        return new OperationException("TLS", "TLS failed: " + ExceptionFormatter.describe(e), e);
    }

    /**
     * Hands the server certificate to the listener, with accept[0] true when the chain is trusted by the system
     * or by SSLServerCACerts, and refuses it unless the listener leaves accept[0] true.
     */
    private class ServerCheck implements X509TrustManager {
        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            String status = trustStatus(chain, authType);
            boolean[] accept = { status == null };
            X509Certificate cert = chain[0];
            String subject = cert.getSubjectX500Principal().getName();
            listener.validateServerCertificate(cert.getEncoded(), subject, cert.getIssuerX500Principal().getName(),
                    status == null ? "OK" : status, accept);
            if (!accept[0])
                throw new CertificateException("The server certificate was not accepted: " + subject);
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            throw new CertificateException("Only a TLS client.");
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }

        /** Null when the chain is trusted, else why not. */
        private String trustStatus(X509Certificate[] chain, String authType) {
            String status = "The certificate chain is not trusted.";
            try {
                KeyStore authorities = KeyStore.getInstance(KeyStore.getDefaultType());
                authorities.load(null, null);
                String text = settings.get("sslservercacerts");
                for (byte[] der : text == null ? new ArrayList<byte[]>() : TrustedCertificates.decode(text)) {
                    X509Certificate authority = TrustedCertificates.toCertificate(der);
                    if (authority != null)
                        authorities.setCertificateEntry("ca" + authorities.size(), authority);
                }
                List<KeyStore> stores = new ArrayList<KeyStore>();
                stores.add(null); // the system's
                if (authorities.size() > 0)
                    stores.add(authorities);
                for (KeyStore store : stores) {
                    TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    factory.init(store);
                    try {
                        ((X509TrustManager) factory.getTrustManagers()[0]).checkServerTrusted(chain, authType);
                        return null;
                    }
                    catch (CertificateException e) {
                        status = e.getMessage();
                    }
                }
            }
            catch (Exception e) {
                status = ExceptionFormatter.describe(e);
            }
            return status;
        }
    }
}
