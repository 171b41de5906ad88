package VelreBex;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.digests.MD4Digest;

/**
 * The NTLM messages of MS-NLMP: the NEGOTIATE message (Type 1), and for the server's CHALLENGE message (Type 2)
 * the AUTHENTICATE message (Type 3) with the NTLMv2 responses (MS-NLMP 3.3.2).
 */
class NtlmEngine
{
    private static final byte[] SIGNATURE = "NTLMSSP\0".getBytes(StandardCharsets.US_ASCII);
    private static final int NEGOTIATE_UNICODE = 0x00000001;
    private static final int NEGOTIATE_OEM = 0x00000002;
    private static final int REQUEST_TARGET = 0x00000004;
    private static final int NEGOTIATE_NTLM = 0x00000200;
    private static final int NEGOTIATE_ALWAYS_SIGN = 0x00008000;
    private static final int NEGOTIATE_EXTENDED_SESSIONSECURITY = 0x00080000;
    private static final int NEGOTIATE_128 = 0x20000000;
    private static final int NEGOTIATE_56 = 0x80000000;
    /** The AV pair id of MsvAvTimestamp in the target information. */
    private static final int AV_TIMESTAMP = 7;
    /** 100-nanosecond ticks from 1601-01-01 to 1970-01-01. */
    private static final long FILETIME_EPOCH = 116444736000000000L;

    private final SecureRandom random = new SecureRandom();
    private boolean extendedMode;
    private boolean noLmResponse;
    private String workstation = "";

    NtlmEngine(boolean extendedMode) {
        this.extendedMode = extendedMode;
    }

    /** Asks for NTLM extended session security (NTLMSSP_NEGOTIATE_EXTENDED_SESSIONSECURITY). */
    void setExtendedMode(boolean value) {
        this.extendedMode = value;
    }

    /** The credentials of the logged-on Windows user (SSPI) instead of a user and password. */
    void setUsePlatformApi(boolean value) {
        if (value) {
            throw new ErrorCodeException(104, "The platform NTLM API is not available here: give User and Password.");
        }
    }

    String getWorkstation() {
        return workstation;
    }

    void setWorkstation(String value) {
        this.workstation = value == null ? "" : value;
    }

    boolean isNoLmResponse() {
        return noLmResponse;
    }

    /** Sends an empty (zero) LM response instead of the LMv2 response. */
    void setNoLmResponse(boolean value) {
        this.noLmResponse = value;
    }

    /**
     * The NEGOTIATE message when the token is empty, else the AUTHENTICATE message for the CHALLENGE message in the
     * token. A user given as DOMAIN\\user names its domain unless a domain is given.
     */
    byte[] createMessage(String scheme, String user, String domain, String password, String host, byte[] token,
            Object owner) {
        if (!"NTLM".equalsIgnoreCase(scheme)) {
            throw new ErrorCodeException(105, "Unsupported authentication scheme: " + scheme + ".");
        }
        int flags = NEGOTIATE_UNICODE | NEGOTIATE_OEM | REQUEST_TARGET | NEGOTIATE_NTLM | NEGOTIATE_ALWAYS_SIGN
                | NEGOTIATE_128 | NEGOTIATE_56 | (extendedMode ? NEGOTIATE_EXTENDED_SESSIONSECURITY : 0);
        if (token == null || token.length == 0) {
            ByteArrayOutputStream message = header(1);
            writeInt(message, flags);
            writeField(message, 0, 32); // domain
            writeField(message, 0, 32); // workstation
            return message.toByteArray();
        }
        if (token.length < 32 || !Arrays.equals(SIGNATURE, Arrays.copyOf(token, 8)) || readInt(token, 8) != 2) {
            throw new ErrorCodeException(106, "The server's token is not an NTLM CHALLENGE message.");
        }
        int backslash = user.indexOf('\\');
        if (StringUtil.isEmpty(domain) && backslash >= 0) {
            domain = user.substring(0, backslash);
            user = user.substring(backslash + 1);
        }
        domain = domain == null ? "" : domain;
        host = StringUtil.isEmpty(host) ? workstation : host;
        byte[] serverChallenge = Arrays.copyOfRange(token, 24, 32);
        byte[] targetInfo = token.length >= 48 ? readField(token, 40) : AuthBase.defaultBytes;
        long timestamp = findTimestamp(targetInfo);
        byte[] clientChallenge = new byte[8];
        random.nextBytes(clientChallenge);

        // NTOWFv2 = HMAC_MD5(MD4(UNICODE(Passwd)), UNICODE(Uppercase(User) + UserDom))
        byte[] responseKey = hmacMd5(md4(unicode(password)), unicode(user.toUpperCase(Locale.ROOT) + domain));
        ByteArrayOutputStream temp = new ByteArrayOutputStream();
        temp.write(1);
        temp.write(1);
        temp.write(new byte[6], 0, 6);
        writeLong(temp, timestamp >= 0 ? timestamp : System.currentTimeMillis() * 10000L + FILETIME_EPOCH);
        temp.write(clientChallenge, 0, 8);
        writeInt(temp, 0);
        temp.write(targetInfo, 0, targetInfo.length);
        writeInt(temp, 0);
        byte[] ntProof = hmacMd5(responseKey, concat(serverChallenge, temp.toByteArray()));
        byte[] ntResponse = concat(ntProof, temp.toByteArray());
        // With a server timestamp the LM response is Z(24) (MS-NLMP 3.1.5.1.2)
        byte[] lmResponse = noLmResponse || timestamp >= 0 ? new byte[24]
                : concat(hmacMd5(responseKey, concat(serverChallenge, clientChallenge)), clientChallenge);

        byte[] domainBytes = unicode(domain);
        byte[] userBytes = unicode(user);
        byte[] hostBytes = unicode(host);
        int offset = 64;
        ByteArrayOutputStream message = header(3);
        offset = writeField(message, lmResponse.length, offset);
        offset = writeField(message, ntResponse.length, offset);
        offset = writeField(message, domainBytes.length, offset);
        offset = writeField(message, userBytes.length, offset);
        offset = writeField(message, hostBytes.length, offset);
        writeField(message, 0, offset); // encrypted random session key
        writeInt(message, (flags & readInt(token, 20) | NEGOTIATE_UNICODE) & ~NEGOTIATE_OEM);
        for (byte[] part : new byte[][] {lmResponse, ntResponse, domainBytes, userBytes, hostBytes}) {
            message.write(part, 0, part.length);
        }
        return message.toByteArray();
    }

    /** The MsvAvTimestamp of the target information, or -1. */
    private static long findTimestamp(byte[] targetInfo) {
        for (int pos = 0; pos + 4 <= targetInfo.length;) {
            int id = readShort(targetInfo, pos);
            int length = readShort(targetInfo, pos + 2);
            if (id == 0) {
                break;
            }
            if (id == AV_TIMESTAMP && length == 8 && pos + 12 <= targetInfo.length) {
                return (readInt(targetInfo, pos + 4) & 0xFFFFFFFFL) | ((long) readInt(targetInfo, pos + 8) << 32);
            }
            pos += 4 + length;
        }
        return -1;
    }

    private static ByteArrayOutputStream header(int type) {
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        message.write(SIGNATURE, 0, SIGNATURE.length);
        writeInt(message, type);
        return message;
    }

    /** Writes a length, maximum length and offset field; returns the offset of the next payload. */
    private static int writeField(ByteArrayOutputStream out, int length, int offset) {
        out.write(length);
        out.write(length >>> 8);
        out.write(length);
        out.write(length >>> 8);
        writeInt(out, offset);
        return offset + length;
    }

    private static byte[] readField(byte[] message, int pos) {
        int length = readShort(message, pos);
        int offset = readInt(message, pos + 4);
        return Arrays.copyOfRange(message, offset, offset + length);
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        for (int i = 0; i < 32; i += 8) {
            out.write(value >>> i);
        }
    }

    private static void writeLong(ByteArrayOutputStream out, long value) {
        writeInt(out, (int) value);
        writeInt(out, (int) (value >>> 32));
    }

    private static int readShort(byte[] b, int pos) {
        return (b[pos] & 0xFF) | (b[pos + 1] & 0xFF) << 8;
    }

    private static int readInt(byte[] b, int pos) {
        return readShort(b, pos) | readShort(b, pos + 2) << 16;
    }

    private static byte[] unicode(String value) {
        return (value == null ? "" : value).getBytes(StandardCharsets.UTF_16LE);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] result = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    private static byte[] md4(byte[] data) {
        MD4Digest digest = new MD4Digest();
        digest.update(data, 0, data.length);
        byte[] hash = new byte[digest.getDigestSize()];
        digest.doFinal(hash, 0);
        return hash;
    }

    private static byte[] hmacMd5(byte[] key, byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(key, "HmacMD5"));
            return mac.doFinal(data);
        } catch (java.security.GeneralSecurityException e) {
            throw new ErrorCodeException(e, 107, "HMAC-MD5 is not available: " + e.getMessage());
        }
    }
}
