// Stand-in for the Azure Synapse / SQL Server host, used for tests only.
// TLS for TDS: the handshake travels inside PRELOGIN (0x12) packets, after it TLS records go
// directly on the socket (MS-TDS 2.2.6.5 and 3.3.5.2). Java's SSLEngine, TLS 1.2, self-signed certificate.
// On request it asks the client for a certificate (any is accepted) and tells its subject.
package tdsserver;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/** The server side of one connection's TLS layer. */
final class TdsTls {
    private static final char[] STORE_PASSWORD = "tds-standin".toCharArray();
    private static SSLContext context;
    private static X509Certificate certificate;

    /** Reads and writes whole TDS messages of the PRELOGIN type while the handshake runs. */
    interface HandshakeTransport {
        byte[] readPreloginMessage() throws IOException;

        void writePreloginMessage(byte[] payload) throws IOException;
    }

    private final SSLEngine engine;
    private final DataInputStream rawIn;
    private final OutputStream rawOut;
    private final ByteBuffer plain;
    private final ByteBuffer net;

    TdsTls(InputStream rawIn, OutputStream rawOut, boolean requestClientCertificate) throws IOException {
        this.engine = sslContext().createSSLEngine();
        engine.setUseClientMode(false);
        engine.setWantClientAuth(requestClientCertificate);
        engine.setEnabledProtocols(new String[] {"TLSv1.2"});
        this.rawIn = new DataInputStream(rawIn);
        this.rawOut = rawOut;
        this.plain = ByteBuffer.allocate(engine.getSession().getApplicationBufferSize());
        plain.flip();
        this.net = ByteBuffer.allocate(engine.getSession().getPacketBufferSize());
    }

    /** A self-signed RSA certificate for CN=localhost, made once per JVM with the JDK's keytool. */
    private static synchronized SSLContext sslContext() throws IOException {
        if (context != null) {
            return context;
        }
        File dir = Files.createTempDirectory("tds-standin").toFile();
        File store = new File(dir, "server.p12");
        String keytool = new File(new File(System.getProperty("java.home"), "bin"), "keytool").getPath();
        ProcessBuilder pb = new ProcessBuilder(keytool, "-genkeypair", "-alias", "tds", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost",
                "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", new String(STORE_PASSWORD),
                "-keypass", new String(STORE_PASSWORD)).redirectErrorStream(true);
        File log = new File(dir, "keytool.log");
        pb.redirectOutput(log);
        try {
            if (pb.start().waitFor() != 0) {
                throw new IOException("keytool failed: " + new String(Files.readAllBytes(log.toPath()), "UTF-8"));
            }
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(store)) {
                ks.load(in, STORE_PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, STORE_PASSWORD);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), new TrustManager[] {ANY_CLIENT}, null);
            certificate = (X509Certificate) ks.getCertificate("tds");
            context = ctx;
            return ctx;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Cannot set up TLS: " + e, e);
        } finally {
            log.delete();
            store.delete();
            dir.delete();
        }
    }

    /** The stand-in's certificate as PEM text, for the client's SSLServerCert. */
    static String certificatePem() throws IOException {
        sslContext();
        try {
            return "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(certificate.getEncoded())
                    + "\n-----END CERTIFICATE-----\n";
        } catch (java.security.cert.CertificateEncodingException e) {
            throw new IOException(e);
        }
    }

    /** A client certificate is asked for only to see who the client is: any is accepted. */
    private static final X509TrustManager ANY_CLIENT = new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    };

    /** The subject of the certificate the client sent in the handshake, or null. */
    String clientSubject() {
        try {
            return ((X509Certificate) engine.getSession().getPeerCertificates()[0]).getSubjectX500Principal().getName();
        } catch (SSLPeerUnverifiedException e) {
            return null;
        }
    }

    /**
     * Runs the handshake; {@code first} is the payload of the PRELOGIN message that carried the
     * client's first TLS record (the ClientHello).
     */
    void handshake(HandshakeTransport transport, byte[] first) throws IOException {
        ByteBuffer in = ByteBuffer.wrap(first);
        java.io.ByteArrayOutputStream flight = new java.io.ByteArrayOutputStream();
        ByteBuffer scratch = ByteBuffer.allocate(engine.getSession().getApplicationBufferSize());
        engine.beginHandshake();
        while (true) {
            SSLEngineResult.HandshakeStatus hs = engine.getHandshakeStatus();
            if (hs == SSLEngineResult.HandshakeStatus.NEED_TASK) {
                Runnable task;
                while ((task = engine.getDelegatedTask()) != null) {
                    task.run();
                }
            } else if (hs == SSLEngineResult.HandshakeStatus.NEED_WRAP) {
                net.clear();
                SSLEngineResult r = engine.wrap(ByteBuffer.allocate(0), net);
                checkOk(r);
                flight.write(net.array(), 0, net.position());
            } else if (hs == SSLEngineResult.HandshakeStatus.NOT_HANDSHAKING
                    || hs == SSLEngineResult.HandshakeStatus.FINISHED) {
                if (flight.size() > 0) {
                    transport.writePreloginMessage(flight.toByteArray());
                }
                return;
            } else { // NEED_UNWRAP (and NEED_UNWRAP_AGAIN on newer JDKs)
                if (flight.size() > 0) {
                    transport.writePreloginMessage(flight.toByteArray());
                    flight.reset();
                }
                if (!in.hasRemaining()) {
                    in = ByteBuffer.wrap(transport.readPreloginMessage());
                }
                scratch.clear();
                SSLEngineResult r = engine.unwrap(in, scratch);
                if (r.getStatus() == SSLEngineResult.Status.BUFFER_UNDERFLOW) {
                    byte[] more = transport.readPreloginMessage();
                    byte[] joined = Arrays.copyOfRange(in.array(), in.position(), in.limit() + more.length);
                    System.arraycopy(more, 0, joined, in.remaining(), more.length);
                    in = ByteBuffer.wrap(joined);
                } else {
                    checkOk(r);
                }
            }
        }
    }

    private static void checkOk(SSLEngineResult r) throws SSLException {
        if (r.getStatus() != SSLEngineResult.Status.OK) {
            throw new SSLException("TLS handshake failed: " + r);
        }
    }

    /** Decrypted bytes read record by record from the socket, never reading past the record needed. */
    final InputStream input = new InputStream() {
        @Override
        public int read() throws IOException {
            byte[] b = new byte[1];
            return read(b, 0, 1) < 0 ? -1 : b[0] & 0xFF;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            while (!plain.hasRemaining()) {
                byte[] record = new byte[5];
                rawIn.readFully(record);
                int length = ((record[3] & 0xFF) << 8) | (record[4] & 0xFF);
                record = Arrays.copyOf(record, 5 + length);
                rawIn.readFully(record, 5, length);
                plain.clear();
                SSLEngineResult r = engine.unwrap(ByteBuffer.wrap(record), plain);
                plain.flip();
                if (r.getStatus() == SSLEngineResult.Status.CLOSED) {
                    return -1;
                }
                checkOk(r);
            }
            int n = Math.min(len, plain.remaining());
            plain.get(b, off, n);
            return n;
        }
    };

    /** Encrypts each write into TLS records on the socket. */
    final OutputStream output = new OutputStream() {
        @Override
        public void write(int b) throws IOException {
            write(new byte[] {(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            ByteBuffer src = ByteBuffer.wrap(b, off, len);
            while (src.hasRemaining()) {
                net.clear();
                checkOk(engine.wrap(src, net));
                rawOut.write(net.array(), 0, net.position());
            }
        }

        @Override
        public void flush() throws IOException {
            rawOut.flush();
        }
    };
}
