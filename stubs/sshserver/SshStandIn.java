// Stand-in for an SSH server, used for tests only.
// An Apache MINA SSHD server on 127.0.0.1 with a password user and a public-key user that may open
// direct-tcpip channels (TCP forwarding).
package sshserver;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;

/**
 * {@code SshStandIn.start("tunnel", "secret", "keyuser", publicKey)} listens on a free port ({@link #getPort()});
 * its host key is made at start, {@link #getFingerprint()} gives it as "SHA256:..." (base64).
 */
public final class SshStandIn implements AutoCloseable {
    private final SshServer server;
    private final PublicKey hostKey;

    private SshStandIn(SshServer server, PublicKey hostKey) {
        this.server = server;
        this.hostKey = hostKey;
    }

    public static SshStandIn start(String passwordUser, String password, String keyUser, PublicKey userKey) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair host = generator.generateKeyPair();
        SshServer server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(0);
        server.setKeyPairProvider(KeyPairProvider.wrap(host));
        server.setPasswordAuthenticator((user, pass, session) -> passwordUser.equals(user) && password.equals(pass));
        server.setPublickeyAuthenticator((user, key, session) -> keyUser.equals(user) && KeyUtils.compareKeys(userKey, key));
        server.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
        server.start();
        return new SshStandIn(server, host.getPublic());
    }

    public int getPort() {
        return server.getPort();
    }

    public String getFingerprint() {
        return KeyUtils.getFingerPrint(hostKey);
    }

    @Override
    public void close() throws IOException {
        server.stop(true);
    }
}
