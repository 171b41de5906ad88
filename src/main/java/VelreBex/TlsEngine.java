package VelreBex;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLEngineResult.HandshakeStatus;
import javax.net.ssl.SSLEngineResult.Status;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedKeyManager;
import javax.net.ssl.X509ExtendedTrustManager;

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
    private ClientKey clientKey;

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

    /**
     * Offers the certificate and key of a key store entry in the handshake. The store types are those of
     * StringUtil.toCertType: USER, MACHINE, PFXFILE and JKSFILE name a key store file (PKCS#12 or JKS), PFXBLOB and
     * JKSBLOB hold one in base64. The subject picks the entry by alias, subject or CN; empty or "*" the first.
     */
    void setClientCertificate(int storeType, String store, String password, String subject) {
        char[] secret = password == null ? new char[0] : password.toCharArray();
        try {
            KeyStore keys = KeyStore.getInstance(storeType == 4 || storeType == 5 ? "JKS" : "PKCS12");
            if (storeType == 3 || storeType == 5)
                keys.load(new ByteArrayInputStream(Base64.getMimeDecoder().decode(store.trim())), secret);
            else if (storeType <= 4) {
                InputStream in = new FileInputStream(store);
                try {
                    keys.load(in, secret);
                }
                finally {
                    in.close();
                }
            }
            else
                throw new OperationException("TLS", "SSLClientCertType " + storeType + " is not a key store (PKCS#12 or JKS).");
            for (String alias : Collections.list(keys.aliases())) {
                X509Certificate cert = keys.isKeyEntry(alias) ? (X509Certificate) keys.getCertificate(alias) : null;
                if (cert != null && subjectMatches(alias, cert, subject)) {
                    clientKey = new ClientKey(alias, (PrivateKey) keys.getKey(alias, secret), keys.getCertificateChain(alias));
                    return;
                }
            }
            throw new OperationException("TLS", "No certificate with the subject '" + subject + "' is in " + store + ".");
        }
        catch (GeneralSecurityException e) {
            throw fail(e);
        }
        catch (IOException e) {
            throw fail(e);
        }
    }

    private static boolean subjectMatches(String alias, X509Certificate cert, String subject) {
        if (subject == null || subject.trim().length() == 0 || "*".equals(subject.trim()))
            return true;
        String wanted = subject.replaceAll("\\s*([,=])\\s*", "$1").trim();
        String dn = cert.getSubjectX500Principal().getName();
        return alias.equalsIgnoreCase(wanted) || dn.equalsIgnoreCase(wanted) || dn.equalsIgnoreCase("CN=" + wanted)
                || dn.toUpperCase().startsWith("CN=" + wanted.toUpperCase() + ",");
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
            context.init(clientKey == null ? null : new KeyManager[] { clientKey }, new TrustManager[] { new ServerCheck() }, null);
            String host = settings.get("hostname");
            engine = host == null ? context.createSSLEngine() : context.createSSLEngine(host, -1);
            engine.setUseClientMode(clientMode);
            SSLParameters parameters = engine.getSSLParameters();
            parameters.setEndpointIdentificationAlgorithm(host == null ? null : "HTTPS");
            engine.setSSLParameters(parameters);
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

    /** The client certificate offered whatever issuers the server names. */
    private static class ClientKey extends X509ExtendedKeyManager {
        private final String alias;
        private final PrivateKey key;
        private final X509Certificate[] chain;

        ClientKey(String alias, PrivateKey key, Certificate[] chain) {
            this.alias = alias;
            this.key = key;
            this.chain = Arrays.copyOf(chain, chain.length, X509Certificate[].class);
        }

        @Override
        public String chooseEngineClientAlias(String[] keyType, Principal[] issuers, SSLEngine engine) {
            return alias;
        }

        @Override
        public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
            return alias;
        }

        @Override
        public String[] getClientAliases(String keyType, Principal[] issuers) {
            return new String[] { alias };
        }

        @Override
        public X509Certificate[] getCertificateChain(String name) {
            return chain;
        }

        @Override
        public PrivateKey getPrivateKey(String name) {
            return key;
        }

        @Override
        public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
            return null;
        }

        @Override
        public String[] getServerAliases(String keyType, Principal[] issuers) {
            return null;
        }
    }

    /**
     * Hands the server certificate to the listener, with accept[0] true when the chain is trusted by the system
     * or by SSLServerCACerts and names the HostName, and refuses it unless the listener leaves accept[0] true.
     */
    private class ServerCheck extends X509ExtendedTrustManager {
        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
            checkServerTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
            checkServerTrusted(chain, authType);
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
            checkClientTrusted(chain, authType);
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
            checkClientTrusted(chain, authType);
        }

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
                        ((X509ExtendedTrustManager) factory.getTrustManagers()[0]).checkServerTrusted(chain, authType, engine);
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
