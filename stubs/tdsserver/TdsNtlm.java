// Stand-in for the Azure Synapse / SQL Server host, used for tests only.
// The NTLM side of an integrated login (MS-NLMP): a CHALLENGE message for the client's NEGOTIATE message, and the
// check of the NTLMv2 response of its AUTHENTICATE message against the stand-in's own user, password and domain.
package tdsserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.digests.MD4Digest;

/** One NTLM exchange of a session: {@link #challenge()}, then {@link #check(byte[])}. */
final class TdsNtlm {
    /** The stand-in's Windows domain, also its target name. */
    static final String DOMAIN = "STANDIN";
    static final String UNTRUSTED = "Login failed. The login is from an untrusted domain and cannot be used with"
            + " Integrated authentication.";
    private static final byte[] SIGNATURE = "NTLMSSP\0".getBytes(StandardCharsets.US_ASCII);

    private final String user;
    private final String password;
    private final byte[] serverChallenge = new byte[8];

    TdsNtlm(String user, String password) {
        this.user = user;
        this.password = password;
        new SecureRandom().nextBytes(serverChallenge);
    }

    /** True when the LOGIN7 message carries an SSPI token (fIntSecurity and cbSSPI, MS-TDS 2.2.6.4). */
    static boolean carriesSspi(byte[] login) {
        return (login[25] & 0x80) != 0 && u16(login, 80) > 0;
    }

    /** The SSPI token (0xED) holding the CHALLENGE message: target name and target info name the domain. */
    byte[] challenge() {
        byte[] target = utf16(DOMAIN);
        ByteArrayOutputStream info = new ByteArrayOutputStream();
        writeAvPair(info, 2, target); // MsvAvNbDomainName
        writeAvPair(info, 1, utf16(TdsServer.SERVER_NAME)); // MsvAvNbComputerName
        writeAvPair(info, 0, new byte[0]); // MsvAvEOL
        byte[] targetInfo = info.toByteArray();
        ByteArrayOutputStream m = new ByteArrayOutputStream();
        m.write(SIGNATURE, 0, 8);
        i32(m, 2);
        field(m, target.length, 48);
        i32(m, 0x00000001 | 0x00000004 | 0x00000200 | 0x00010000 | 0x00800000); // UNICODE, TARGET, NTLM, DOMAIN, INFO
        m.write(serverChallenge, 0, 8);
        m.write(new byte[8], 0, 8);
        field(m, targetInfo.length, 48 + target.length);
        m.write(target, 0, target.length);
        m.write(targetInfo, 0, targetInfo.length);
        byte[] message = m.toByteArray();
        ByteArrayOutputStream token = new ByteArrayOutputStream();
        token.write(0xED);
        token.write(message.length);
        token.write(message.length >>> 8);
        token.write(message, 0, message.length);
        return token.toByteArray();
    }

    /** The user name of a right AUTHENTICATE message (NTLMv2, MS-NLMP 3.3.2), or null. */
    String check(byte[] message) {
        if (message.length < 64 || !Arrays.equals(SIGNATURE, Arrays.copyOf(message, 8)) || i32(message, 8) != 3) {
            return null;
        }
        byte[] nt = field(message, 20);
        String name = new String(field(message, 36), StandardCharsets.UTF_16LE);
        if (nt.length <= 16 || !name.equalsIgnoreCase(user)) {
            return null;
        }
        MD4Digest md4 = new MD4Digest();
        byte[] pw = utf16(password);
        md4.update(pw, 0, pw.length);
        byte[] ntHash = new byte[16];
        md4.doFinal(ntHash, 0);
        byte[] key = hmacMd5(ntHash, utf16(user.toUpperCase(Locale.ROOT) + DOMAIN));
        byte[] temp = Arrays.copyOfRange(nt, 16, nt.length);
        byte[] data = Arrays.copyOf(serverChallenge, 8 + temp.length);
        System.arraycopy(temp, 0, data, 8, temp.length);
        return MessageDigest.isEqual(hmacMd5(key, data), Arrays.copyOf(nt, 16)) ? name : null;
    }

    private static byte[] hmacMd5(byte[] key, byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(key, "HmacMD5"));
            return mac.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void writeAvPair(ByteArrayOutputStream out, int id, byte[] value) {
        out.write(id);
        out.write(id >>> 8);
        out.write(value.length);
        out.write(value.length >>> 8);
        out.write(value, 0, value.length);
    }

    private static void field(ByteArrayOutputStream out, int length, int offset) {
        for (int i = 0; i < 2; i++) {
            out.write(length);
            out.write(length >>> 8);
        }
        i32(out, offset);
    }

    private static byte[] field(byte[] message, int pos) {
        int offset = i32(message, pos + 4);
        return Arrays.copyOfRange(message, offset, offset + u16(message, pos));
    }

    private static void i32(ByteArrayOutputStream out, int v) {
        for (int i = 0; i < 32; i += 8) {
            out.write(v >>> i);
        }
    }

    private static int i32(byte[] b, int pos) {
        return u16(b, pos) | u16(b, pos + 2) << 16;
    }

    private static int u16(byte[] b, int pos) {
        return (b[pos] & 0xFF) | (b[pos + 1] & 0xFF) << 8;
    }

    private static byte[] utf16(String s) {
        return s.getBytes(StandardCharsets.UTF_16LE);
    }
}
