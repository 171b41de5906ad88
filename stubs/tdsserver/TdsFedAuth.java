// Stand-in for the Azure Synapse host, used for tests only: Azure AD logins, a LOGIN7 with the FEDAUTH
// feature (MS-TDS 2.2.6.4, 2.2.7.12 FEDAUTHINFO, 2.2.6.3 FEDAUTH_TOKEN), checked with the sign-in stand-in.
package tdsserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The FEDAUTH feature of one LOGIN7. Security-token workflow: the token is in the feature. Library
 * workflow: the server answers FEDAUTHINFO (the sign-in stand-in's URL as STS URL, and the SPN), and the
 * client sends the token in a FEDAUTH_TOKEN message. A token is accepted when the sign-in stand-in
 * issued it, unexpired, for the SPN; the user is the one it was issued to.
 */
final class TdsFedAuth {
    static final String SPN = "https://database.windows.net/";
    private static final int FEDAUTH = 0x02;
    private static final int FEDAUTH_TOKEN = 0x08;
    private static final int SECURITY_TOKEN = 0x01;

    private final int library;
    private final byte[] token;
    /** Whether the token was accepted. */
    boolean accepted;

    private TdsFedAuth(int library, byte[] token) {
        this.library = library;
        this.token = token;
    }

    /** The FEDAUTH feature of a LOGIN7, or null when it has none. */
    static TdsFedAuth read(byte[] login) {
        if ((login[27] & 0x10) == 0) { // OptionFlags3.fExtension
            return null;
        }
        int pos = le32(login, le16(login, 56));
        while (pos < login.length && (login[pos] & 0xFF) != 0xFF) {
            int length = le32(login, pos + 1);
            if (login[pos] == FEDAUTH) {
                int library = (login[pos + 5] & 0xFF) >> 1;
                byte[] token = library == SECURITY_TOKEN
                        ? Arrays.copyOfRange(login, pos + 10, pos + 10 + le32(login, pos + 6)) : null;
                return new TdsFedAuth(library, token);
            }
            pos += 5 + length;
        }
        return null;
    }

    /** The PRELOGIN reply with FEDAUTHREQUIRED = 1 added when the request carries that option. */
    static byte[] preLoginReply(byte[] request, byte[] reply) {
        boolean asked = false;
        for (int pos = 0; pos + 5 <= request.length && (request[pos] & 0xFF) != 0xFF; pos += 5) {
            asked |= request[pos] == 6;
        }
        if (!asked) {
            return reply;
        }
        int tableEnd = 0;
        while ((reply[tableEnd] & 0xFF) != 0xFF) {
            tableEnd += 5;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int pos = 0; pos < tableEnd; pos += 5) { // every option's data moves by the new entry
            int offset = ((reply[pos + 1] & 0xFF) << 8 | (reply[pos + 2] & 0xFF)) + 5;
            out.write(reply[pos]);
            out.write(offset >> 8);
            out.write(offset);
            out.write(reply, pos + 3, 2);
        }
        out.write(6);
        out.write((reply.length + 5) >> 8);
        out.write(reply.length + 5);
        out.write(0);
        out.write(1);
        out.write(reply, tableEnd, reply.length - tableEnd);
        out.write(1);
        return out.toByteArray();
    }

    /** Gets the token (library workflow: FEDAUTHINFO, then the token message) and checks it; returns its user. */
    String authenticate(TdsServer server, TdsSession session) throws IOException {
        byte[] raw = token;
        if (library != SECURITY_TOKEN) {
            session.writeMessage(0x04, fedAuthInfo(server.signIn == null ? "" : server.signIn.getUrl()));
            byte[] message = session.readMessage(FEDAUTH_TOKEN);
            raw = Arrays.copyOfRange(message, 8, 8 + le32(message, 4));
        }
        String text = new String(raw, StandardCharsets.UTF_16LE);
        String user = server.signIn == null ? null : server.signIn.userOf(text, SPN);
        accepted = user != null;
        return accepted ? user : "<token-identified principal>";
    }

    /** FEATUREEXTACK: FEDAUTH acknowledged, no data. */
    void ack(TdsTokens t) {
        t.u8(0xAE).u8(FEDAUTH).i32(0).u8(0xFF);
    }

    /** FEDAUTHINFO (0xEE): STSURL (id 1) and SPN (id 2), UTF-16LE. */
    private static byte[] fedAuthInfo(String stsUrl) {
        byte[] url = stsUrl.getBytes(StandardCharsets.UTF_16LE);
        byte[] spn = SPN.getBytes(StandardCharsets.UTF_16LE);
        int dataStart = 4 + 2 * 9;
        TdsTokens t = new TdsTokens();
        t.u8(0xEE).i32(dataStart + url.length + spn.length).i32(2);
        t.u8(1).i32(url.length).i32(dataStart);
        t.u8(2).i32(spn.length).i32(dataStart + url.length);
        return t.bytes(url).bytes(spn).toByteArray();
    }

    private static int le16(byte[] b, int pos) {
        return (b[pos] & 0xFF) | (b[pos + 1] & 0xFF) << 8;
    }

    private static int le32(byte[] b, int pos) {
        return le16(b, pos) | le16(b, pos + 2) << 16;
    }
}
