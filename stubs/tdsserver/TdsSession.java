// Stand-in for the Azure Synapse / SQL Server host, used for tests only.
// One client connection: PRELOGIN, TLS, LOGIN7, then SQL batches run on H2 (MS-TDS 2.2 and 3.3).
package tdsserver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Serves one TDS connection on its own thread; each session has its own H2 connection. */
final class TdsSession implements Runnable, TdsTls.HandshakeTransport {
    private static final int PRELOGIN = 0x12;
    private static final int LOGIN7 = 0x10;
    private static final int SQL_BATCH = 0x01;
    private static final int ATTENTION = 0x06;
    private static final int REPLY = 0x04;
    private static final int ENCRYPT_OFF = 0;
    private static final int ENCRYPT_ON = 1;
    private static final int ENCRYPT_NOT_SUP = 2;
    private static final int ENCRYPT_REQ = 3;
    private static final int CMD_SELECT = 0xC1;
    private static final AtomicLong TRANSACTION_IDS = new AtomicLong();
    /** -Dtdsserver.debug=true prints each batch and each error sent on System.err. */
    static final boolean DEBUG = Boolean.getBoolean("tdsserver.debug");

    private static final int CI = Pattern.CASE_INSENSITIVE;
    private static final Pattern USE = Pattern.compile("use\\s+(?:\\[((?:[^\\]]|\\]\\])+)\\]|\"([^\"]+)\"|([\\w$#@]+))", CI);
    private static final Pattern IMPLICIT = Pattern.compile("set\\s+implicit_transactions\\s+(on|off)\\b", CI);
    private static final Pattern IF_TRANCOUNT = Pattern.compile(
            "if\\s+@@trancount\\s*>\\s*0\\s+(commit|rollback)\\b(?:\\s+(?:tran|transaction|work)\\b)?", CI);
    private static final Pattern BEGIN = Pattern.compile("begin\\s+tran(?:saction)?\\b", CI);
    private static final Pattern END = Pattern.compile("(commit|rollback)\\b(?:\\s+(?:tran|transaction|work)\\b)?", CI);
    private static final Pattern ISOLATION = Pattern.compile("set\\s+transaction\\s+isolation\\s+level\\s+"
            + "(read\\s+uncommitted|read\\s+committed|repeatable\\s+read|serializable|snapshot)\\b", CI);
    private static final Pattern SET_OPTION = Pattern.compile("set\\s+(\\w+(?:\\s*,\\s*\\w+)*)\\s+(on|off|-?\\d+)\\b", CI);
    private static final String NAME = "(?:[\\w#$@]+|\\[[^\\]]+\\]|\"[^\"]+\")";
    private static final Pattern CREATE_TABLE = Pattern.compile(
            "create\\s+table\\s+(" + NAME + "(?:\\s*\\.\\s*" + NAME + ")*)\\s*\\((.*)\\)\\s*", CI | Pattern.DOTALL);
    private static final Pattern ALTER_ADD = Pattern.compile(
            "alter\\s+table\\s+(" + NAME + "(?:\\s*\\.\\s*" + NAME + ")*)\\s+add\\s+(?:column\\s+)?(" + NAME + ")\\s+(\\w+)", CI);
    private static final Pattern EXEC_PROC = Pattern.compile(
            "(?:exec(?:ute)?\\s+)?(?:(" + NAME + ")\\s*\\.\\s*(?:" + NAME + ")?\\s*\\.\\s*|" + NAME + "\\s*\\.\\s*)?(sp_\\w+)\\b(.*)",
            CI | Pattern.DOTALL);
    private static final Pattern ARGUMENT = Pattern.compile(
            "\\s*(?:@(\\w+)\\s*=\\s*)?(?:N?'((?:[^']|'')*)'|([-+.\\w]+))\\s*(?:,|$)", CI);
    private static final Pattern COLUMN_DEF = Pattern.compile("\\s*(" + NAME + ")\\s+(\\w+)", CI | Pattern.DOTALL);

    final int spid;
    private final TdsServer server;
    private final Socket socket;
    private InputStream in;
    private OutputStream out;
    private int packetSize = 4096;
    TdsServer.Database database;
    Connection h2;
    private boolean implicitTransactions;
    private boolean noCount;
    boolean columnEncryption; // COLUMNENCRYPTION acknowledged at login (TdsEncryption)
    private int tranCount;
    private long transactionId;
    private volatile boolean closed;
    private TdsBulkLoad bulkLoad;

    TdsSession(TdsServer server, Socket socket, int spid) {
        this.server = server;
        this.socket = socket;
        this.spid = spid;
    }

    @Override
    public void run() {
        try {
            InputStream rawIn = new BufferedInputStream(socket.getInputStream());
            OutputStream rawOut = new BufferedOutputStream(socket.getOutputStream());
            in = rawIn;
            out = rawOut;
            int[] type = new int[1];
            byte[] login = readMessage(type);
            int encryption = ENCRYPT_NOT_SUP; // clients before TDS 7.1 may start with LOGIN7
            if (login != null && type[0] == PRELOGIN) {
                encryption = preLogin(login);
                login = readMessage(type);
            }
            if (login != null && type[0] == PRELOGIN && encryption != ENCRYPT_NOT_SUP) {
                TdsTls tls = new TdsTls(rawIn, rawOut, server.requestClientCertificate);
                tls.handshake(this, login);
                server.lastClientSubject = tls.clientSubject();
                in = tls.input;
                out = tls.output;
                login = readMessage(LOGIN7);
                if (encryption == ENCRYPT_OFF) { // MS-TDS: only the LOGIN7 message is encrypted
                    in = rawIn;
                    out = rawOut;
                }
            } else if (login != null && (type[0] != LOGIN7 || encryption == ENCRYPT_ON)) {
                // Like SQL Server, a plain LOGIN7 is accepted unless encryption was agreed on.
                throw new IOException("Expected a TLS handshake or LOGIN7, got message type 0x" + Integer.toHexString(type[0]));
            }
            if (login == null || !login(login)) {
                return;
            }
            server.lastSessionEncrypted = in != rawIn;
            while (!closed) {
                byte[] payload = readMessage(type);
                if (payload == null) {
                    return;
                }
                if (type[0] == SQL_BATCH) {
                    writeMessage(REPLY, sqlBatch(payload));
                } else if (type[0] == TdsRpc.RPC) {
                    writeMessage(REPLY, new TdsRpc(this).request(payload));
                } else if (type[0] == TdsBulkLoad.BULK_LOAD) {
                    writeMessage(REPLY, TdsBulkLoad.load(bulkLoad, h2, payload));
                    bulkLoad = null;
                } else if (type[0] == ATTENTION) {
                    writeMessage(REPLY, new TdsTokens().done(TdsTokens.DONE_ATTN, 0, 0).toByteArray());
                } else {
                    TdsTokens t = new TdsTokens()
                            .error(50000, 1, 16, "The TDS stand-in does not handle request type 0x"
                                    + Integer.toHexString(type[0]) + " yet.");
                    writeMessage(REPLY, t.done(TdsTokens.DONE_ERROR, 0, 0).toByteArray());
                }
            }
        } catch (IOException e) {
            if (!closed && !(e instanceof EOFException) && !(e instanceof java.net.SocketException)) {
                System.err.println("TDS stand-in session " + spid + ": " + e);
            }
        } catch (RuntimeException e) {
            System.err.println("TDS stand-in session " + spid + ": " + e);
            e.printStackTrace();
        } finally {
            close();
        }
    }

    void close() {
        closed = true;
        try {
            socket.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        if (h2 != null) {
            try {
                h2.close();
            } catch (SQLException ignored) {
                // the database may be shut down already
            }
        }
    }

    // ---- packets ----------------------------------------------------------------------------

    /** Reads one message (packets up to the one with status EOM); returns null at end of stream. */
    private byte[] readMessage(int[] type) throws IOException {
        DataInputStream data = new DataInputStream(in);
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        byte[] header = new byte[8];
        while (true) {
            int first = data.read();
            if (first < 0) {
                if (payload.size() == 0) {
                    return null;
                }
                throw new EOFException("Connection closed inside a message.");
            }
            header[0] = (byte) first;
            data.readFully(header, 1, 7);
            type[0] = header[0] & 0xFF;
            int length = ((header[2] & 0xFF) << 8) | (header[3] & 0xFF);
            if (length < 8) {
                throw new IOException("Bad TDS packet length " + length);
            }
            byte[] body = new byte[length - 8];
            data.readFully(body);
            payload.write(body, 0, body.length);
            if ((header[1] & 0x01) != 0) {
                return payload.toByteArray();
            }
        }
    }

    byte[] readMessage(int expectedType) throws IOException {
        int[] type = new int[1];
        byte[] payload = readMessage(type);
        if (payload == null) {
            throw new EOFException("Connection closed before message type 0x" + Integer.toHexString(expectedType));
        }
        if (type[0] != expectedType) {
            throw new IOException("Expected message type 0x" + Integer.toHexString(expectedType)
                    + " but got 0x" + Integer.toHexString(type[0]));
        }
        return payload;
    }

    /** Sends a message in packets of the negotiated size, the last with status EOM. */
    void writeMessage(int type, byte[] payload) throws IOException {
        ByteArrayOutputStream packets = new ByteArrayOutputStream(payload.length + 64);
        int chunk = packetSize - 8;
        int packetId = 1;
        int pos = 0;
        do {
            int n = Math.min(chunk, payload.length - pos);
            boolean last = pos + n == payload.length;
            int length = n + 8;
            packets.write(type);
            packets.write(last ? 0x01 : 0x00);
            packets.write(length >>> 8);
            packets.write(length);
            packets.write(spid >>> 8);
            packets.write(spid);
            packets.write(packetId++);
            packets.write(0);
            packets.write(payload, pos, n);
            pos += n;
        } while (pos < payload.length);
        out.write(packets.toByteArray());
        out.flush();
    }

    @Override
    public byte[] readPreloginMessage() throws IOException {
        return readMessage(PRELOGIN);
    }

    @Override
    public void writePreloginMessage(byte[] payload) throws IOException {
        writeMessage(PRELOGIN, payload);
    }

    // ---- PRELOGIN and LOGIN7 ----------------------------------------------------------------

    /** Answers PRELOGIN; returns the encryption the server chose (MS-TDS 2.2.6.5). */
    private int preLogin(byte[] request) throws IOException {
        int clientEncryption = ENCRYPT_NOT_SUP;
        for (int pos = 0; pos + 5 <= request.length && (request[pos] & 0xFF) != 0xFF; pos += 5) {
            int offset = ((request[pos + 1] & 0xFF) << 8) | (request[pos + 2] & 0xFF);
            int length = ((request[pos + 3] & 0xFF) << 8) | (request[pos + 4] & 0xFF);
            if (request[pos] == 1 && length >= 1 && offset < request.length) {
                clientEncryption = request[offset] & 0xFF;
            }
        }
        int encryption = server.requireEncryption ? ENCRYPT_REQ : clientEncryption == ENCRYPT_OFF ? ENCRYPT_OFF
                : clientEncryption == ENCRYPT_NOT_SUP ? ENCRYPT_NOT_SUP : ENCRYPT_ON;
        // Options VERSION, ENCRYPTION, INSTOPT, THREADID (empty, as servers send it), MARS.
        byte[] response = {
            0, 0, 26, 0, 6,
            1, 0, 32, 0, 1,
            2, 0, 33, 0, 1,
            3, 0, 34, 0, 0,
            4, 0, 34, 0, 1,
            (byte) 0xFF,
            12, 0, 0x07, (byte) 0xD0, 0, 0, // version 12.0.2000, sub-build 0
            (byte) encryption,
            0, // INSTOPT: instance matches
            0, // MARS off
        };
        writeMessage(REPLY, TdsFedAuth.preLoginReply(request, response));
        return encryption;
    }

    /** Checks LOGIN7 (MS-TDS 2.2.6.4) and sends the login response; false when the login failed. */
    private boolean login(byte[] login) throws IOException {
        int requestedPacketSize = readInt32(login, 8);
        String user = loginField(login, 40);
        String password = deobfuscate(login, 44);
        String dbName = loginField(login, 68);
        String appName = loginField(login, 48);
        TdsTokens t = new TdsTokens();
        if (server.routeServer != null) { // a gateway: LOGINACK, then the routing ENVCHANGE (MS-TDS 2.2.7.9)
            String route = server.routeServer;
            t.loginAck().u8(0xE3).u16(1 + 2 + 5 + 2 * route.length() + 2).u8(20).u16(5 + 2 * route.length()).u8(0);
            writeMessage(REPLY, t.u16(server.routePort).usVarChar(route).u16(0).done(TdsTokens.DONE_FINAL, 0, 0).toByteArray());
            return false;
        }
        TdsFedAuth fedAuth = TdsFedAuth.read(login); // Azure AD login: a token in place of user and password
        if (fedAuth != null) {
            user = fedAuth.authenticate(server, this);
        }
        if (TdsNtlm.carriesSspi(login)) { // integrated (NTLM) login: challenge, then the SSPI message 0x11
            TdsNtlm ntlm = new TdsNtlm(server.user, server.password);
            writeMessage(REPLY, ntlm.challenge());
            user = ntlm.check(readMessage(0x11));
            if (user == null) {
                t.error(18452, 1, 14, TdsNtlm.UNTRUSTED);
                writeMessage(REPLY, t.done(TdsTokens.DONE_ERROR, 0, 0).toByteArray());
                return false;
            }
        } else if (fedAuth != null ? !fedAuth.accepted : !user.equalsIgnoreCase(server.user) || !password.equals(server.password)) {
            t.error(18456, 1, 14, "Login failed for user '" + user + "'.");
            writeMessage(REPLY, t.done(TdsTokens.DONE_ERROR, 0, 0).toByteArray());
            return false;
        }
        database = dbName.isEmpty() ? server.defaultDatabase() : server.findDatabase(dbName);
        if (database == null) {
            t.error(4060, 1, 11, "Cannot open database \"" + dbName + "\" requested by the login. The login failed.");
            t.error(18456, 1, 14, "Login failed for user '" + user + "'.");
            writeMessage(REPLY, t.done(TdsTokens.DONE_ERROR, 0, 0).toByteArray());
            return false;
        }
        try {
            h2 = database.connect();
        } catch (SQLException e) {
            t.error(4060, 1, 11, "Cannot open database \"" + dbName + "\": " + e.getMessage());
            writeMessage(REPLY, t.done(TdsTokens.DONE_ERROR, 0, 0).toByteArray());
            return false;
        }
        int newPacketSize = requestedPacketSize == 0 ? 4096 : Math.max(512, Math.min(32767, requestedPacketSize));
        t.envChange(1, database.name, "master");
        t.info(5701, "Changed database context to '" + database.name + "'.");
        t.envChange(2, "us_english", "");
        t.info(5703, "Changed language setting to us_english.");
        t.envChange(7, TdsTokens.COLLATION, new byte[0]);
        t.loginAck();
        columnEncryption = fedAuth == null && TdsEncryption.ackColumnEncryption(login, t); // one FEATUREEXTACK
        if (fedAuth != null) {
            fedAuth.ack(t);
        }
        t.envChange(4, String.valueOf(newPacketSize), String.valueOf(packetSize));
        t.done(TdsTokens.DONE_FINAL, 0, 0);
        writeMessage(REPLY, t.toByteArray());
        packetSize = newPacketSize;
        Thread.currentThread().setName("tds-standin-session-" + spid + " (" + user + ", " + appName + ")");
        return true;
    }

    private static int readInt32(byte[] b, int pos) {
        return (b[pos] & 0xFF) | (b[pos + 1] & 0xFF) << 8 | (b[pos + 2] & 0xFF) << 16 | (b[pos + 3] & 0xFF) << 24;
    }

    private static int readUInt16(byte[] b, int pos) {
        return (b[pos] & 0xFF) | (b[pos + 1] & 0xFF) << 8;
    }

    /** A LOGIN7 string: USHORT offset and USHORT character count at {@code pos}. */
    private static String loginField(byte[] login, int pos) {
        int offset = readUInt16(login, pos);
        int chars = readUInt16(login, pos + 2);
        return new String(login, offset, 2 * chars, StandardCharsets.UTF_16LE);
    }

    /** The password: each byte XORed with 0xA5, then its nibbles swapped back. */
    private static String deobfuscate(byte[] login, int pos) {
        int offset = readUInt16(login, pos);
        byte[] b = Arrays.copyOfRange(login, offset, offset + 2 * readUInt16(login, pos + 2));
        for (int i = 0; i < b.length; i++) {
            int x = (b[i] ^ 0xA5) & 0xFF;
            b[i] = (byte) ((x << 4) | (x >>> 4));
        }
        return new String(b, StandardCharsets.UTF_16LE);
    }

    // ---- SQL batches ------------------------------------------------------------------------

    /** Runs each statement of the batch in order and returns the whole token stream. */
    private byte[] sqlBatch(byte[] payload) {
        int headers = payload.length >= 4 ? readInt32(payload, 0) : 0; // ALL_HEADERS total length
        if (headers < 4 || headers > payload.length) {
            headers = 0;
        }
        String sql = new String(payload, headers, payload.length - headers, StandardCharsets.UTF_16LE);
        if (DEBUG) {
            System.err.println("TDS stand-in session " + spid + " <- " + sql);
        }
        TdsTokens t = new TdsTokens();
        // a CREATE PROCEDURE takes the whole batch
        boolean definition = TdsProcedures.DEFINE.matcher(sql.trim()).lookingAt();
        for (String statement : definition ? Arrays.asList(sql.trim()) : splitStatements(sql)) {
            String rest = statement;
            while (!rest.isEmpty()) {
                rest = runStatement(t, rest).trim();
            }
        }
        if (t.size() == 0) {
            t.done(TdsTokens.DONE_FINAL, 0, 0);
        }
        return t.finishBatch();
    }

    /**
     * Splits on ';' outside string literals, quoted names and comments (comments are dropped), and
     * at line breaks where the next line clearly starts another statement.
     */
    static List<String> splitStatements(String sql) {
        List<String> statements = new ArrayList<String>();
        StringBuilder current = new StringBuilder();
        int depth = 0;
        int i = 0;
        int n = sql.length();
        while (i < n) {
            char c = sql.charAt(i);
            char next = i + 1 < n ? sql.charAt(i + 1) : 0;
            if (c == '\'' || c == '"' || c == '[') {
                char close = c == '[' ? ']' : c;
                int j = i + 1;
                while (j < n) {
                    if (sql.charAt(j) == close) {
                        if (j + 1 < n && sql.charAt(j + 1) == close) { // doubled: an escaped quote
                            j += 2;
                            continue;
                        }
                        break;
                    }
                    j++;
                }
                current.append(sql, i, Math.min(j + 1, n));
                i = j + 1;
            } else if (c == '-' && next == '-') {
                int j = sql.indexOf('\n', i);
                i = j < 0 ? n : j;
                current.append(' ');
            } else if (c == '/' && next == '*') {
                int j = sql.indexOf("*/", i + 2);
                i = j < 0 ? n : j + 2;
                current.append(' ');
            } else if (c == ';' || (c == '\n' && depth == 0 && startsStatement(current.toString(), sql.substring(i + 1)))) {
                addStatement(statements, current);
                i++;
            } else {
                depth += c == '(' ? 1 : c == ')' ? -1 : 0;
                current.append(c);
                i++;
            }
        }
        addStatement(statements, current);
        return statements;
    }

    /**
     * Whether the line {@code next} starts a new statement after {@code current} (no ';' between):
     * true only for statement keywords that cannot continue {@code current}.
     */
    private static boolean startsStatement(String current, String next) {
        String[] words = current.trim().toLowerCase(Locale.ROOT).split("[^\\w@#$]+");
        String first = words[0];
        String last = words[words.length - 1];
        Matcher m = Pattern.compile("\\s*([a-zA-Z]+)\\b").matcher(next);
        if (first.isEmpty() || !m.lookingAt()
                || Arrays.asList("if", "else", "while", "with", "merge", "case").contains(first)
                || (first.equals("begin") && !BEGIN.matcher(current.trim()).matches())
                || Arrays.asList("union", "all", "except", "intersect", "as", "for", "and", "or", "not", "then",
                        "else", "by", "from", "where", "on", "join", "into", "values", "set").contains(last)) {
            return false;
        }
        switch (m.group(1).toLowerCase(Locale.ROOT)) {
            case "set":
                return !first.equals("update");
            case "select":
                return !Arrays.asList("insert", "create", "alter").contains(first);
            case "use": case "declare": case "print": case "exec": case "execute": case "commit": case "rollback":
            case "create": case "drop": case "alter": case "truncate": case "insert": case "update": case "delete":
            case "if": case "begin": case "return":
                return true;
            default:
                return false;
        }
    }

    private static void addStatement(List<String> statements, StringBuilder current) {
        String s = current.toString().trim();
        if (!s.isEmpty()) {
            statements.add(s);
        }
        current.setLength(0);
    }

    /**
     * Answers the T-SQL H2 lacks when it starts {@code sql}, and returns what follows it; anything
     * else goes to H2 whole and "" is returned.
     */
    String runStatement(TdsTokens t, String sql) {
        Matcher m = null;
        try {
            if ((m = IF_TRANCOUNT.matcher(sql)).lookingAt()) {
                if (tranCount > 0) {
                    endTransaction(t, m.group(1).equalsIgnoreCase("commit"));
                }
                t.done(TdsTokens.DONE_FINAL, 0, 0);
            } else if ((m = BEGIN.matcher(sql)).lookingAt()) {
                if (tranCount++ == 0) {
                    beginTransaction(t);
                }
                t.done(TdsTokens.DONE_FINAL, 0, 0);
            } else if ((m = END.matcher(sql)).lookingAt()) {
                boolean commit = m.group(1).equalsIgnoreCase("commit");
                if (tranCount == 0) {
                    t.error(commit ? 3902 : 3903, 1, 16, "The " + (commit ? "COMMIT" : "ROLLBACK")
                            + " TRANSACTION request has no corresponding BEGIN TRANSACTION.");
                    t.done(TdsTokens.DONE_ERROR, 0, 0);
                } else {
                    endTransaction(t, commit);
                    t.done(TdsTokens.DONE_FINAL, 0, 0);
                }
            } else if ((m = IMPLICIT.matcher(sql)).lookingAt()) {
                implicitTransactions = m.group(1).equalsIgnoreCase("on");
                t.done(TdsTokens.DONE_FINAL, 0, 0);
            } else if ((m = ISOLATION.matcher(sql)).lookingAt()) {
                String level = m.group(1).toUpperCase(Locale.ROOT).replaceAll("\\s+", " ");
                runUpdate("SET SESSION CHARACTERISTICS AS TRANSACTION ISOLATION LEVEL " + level);
                t.done(TdsTokens.DONE_FINAL, 0, 0);
            } else if ((m = SET_OPTION.matcher(sql)).lookingAt()) {
                // Session options such as NOCOUNT, ANSI_NULLS, FMTONLY, NO_BROWSETABLE, TEXTSIZE: accepted;
                // only NOCOUNT changes what the stand-in sends.
                for (String option : m.group(1).split("\\s*,\\s*")) {
                    if (option.equalsIgnoreCase("nocount")) {
                        noCount = m.group(2).equalsIgnoreCase("on");
                    }
                }
                t.done(TdsTokens.DONE_FINAL, 0, 0);
            } else if ((m = EXEC_PROC.matcher(sql)).lookingAt()) {
                runProcedure(t, m.group(2).toLowerCase(Locale.ROOT), m.group(3).trim(), m.group(1));
            } else if ((m = TdsEncryption.CREATE_KEY.matcher(sql)).lookingAt()) {
                TdsEncryption.createKey(t, m, database.name);
            } else if ((m = TdsProcedures.DEFINE.matcher(sql)).lookingAt()) {
                TdsProcedures.define(h2, m);
                t.done(TdsTokens.DONE_FINAL, 0, 0);
            } else if ((m = TdsProcedures.DROP.matcher(sql)).lookingAt()) {
                TdsProcedures.drop(h2, m);
                t.done(TdsTokens.DONE_FINAL, 0, 0);
            } else if ((m = TdsRpc.EXEC.matcher(sql)).lookingAt()) {
                new TdsRpc(this).exec(t, m);
            } else if ((m = TdsBulkLoad.INSERT_BULK.matcher(sql)).lookingAt()) {
                bulkLoad = TdsBulkLoad.start(t, m);
            } else if ((m = TdsCopyInto.COPY_INTO.matcher(sql)).lookingAt()) {
                TdsCopyInto.run(t, h2, m);
            } else if ((m = USE.matcher(sql)).lookingAt()) {
                useDatabase(t, m.group(1) != null ? m.group(1).replace("]]", "]")
                        : m.group(2) != null ? m.group(2) : m.group(3));
            } else {
                runOnH2(t, sql);
                return "";
            }
        } catch (SQLException e) {
            writeError(t, e);
            t.done(TdsTokens.DONE_ERROR, 0, 0);
        }
        return sql.substring(m.end());
    }

    /** A catalog procedure (see {@link TdsCatalog}) with its arguments: named, positional, or none. */
    private void runProcedure(TdsTokens t, String name, String args, String in) throws SQLException {
        List<String[]> arguments = new ArrayList<String[]>();
        Matcher a = ARGUMENT.matcher(args);
        for (int pos = 0; pos < args.length(); pos = a.end()) {
            if (!a.region(pos, args.length()).lookingAt()) {
                throw new SQLException("Incorrect syntax near '" + args.substring(pos) + "'.", "42000", 102);
            }
            String word = a.group(3);
            arguments.add(new String[] {a.group(1), a.group(2) != null ? a.group(2).replace("''", "'")
                    : word.equalsIgnoreCase("null") || word.equalsIgnoreCase("default") ? null : word});
        }
        String query = TdsCatalog.procedureQuery(name, arguments);
        if (query == null) {
            t.error(2812, 62, 16, "Could not find stored procedure '" + name + "'.");
            t.done(TdsTokens.DONE_ERROR, 0, 0);
        } else { // a procedure of another database ([db].sys.sp_x) runs in that database
            TdsServer.Database other = in == null ? null : server.findDatabase(in.replaceAll("^[\\[\"](.*)[\\]\"]$", "$1"));
            Connection own = h2;
            h2 = other == null || other == database ? h2 : other.connect();
            try {
                runOnH2(t, query);
            } finally {
                if (h2 != own) {
                    h2.close();
                    h2 = own;
                }
            }
        }
    }

    private void runUpdate(String h2Sql) throws SQLException {
        try (Statement st = h2.createStatement()) {
            st.execute(h2Sql);
        }
    }

    private void useDatabase(TdsTokens t, String name) throws SQLException {
        TdsServer.Database target = server.findDatabase(name);
        if (target == null) {
            t.error(911, 1, 16, "Database '" + name + "' does not exist. Make sure that the name is entered correctly.");
            t.done(TdsTokens.DONE_ERROR, 0, 0);
            return;
        }
        if (tranCount > 0) { // one H2 connection per database: a transaction cannot span two
            t.error(50000, 1, 16, "The TDS stand-in cannot change the database inside a transaction.");
            t.done(TdsTokens.DONE_ERROR, 0, 0);
            return;
        }
        Connection next = target.connect();
        h2.close();
        h2 = next;
        t.envChange(1, target.name, database.name);
        t.info(5701, "Changed database context to '" + target.name + "'.");
        t.done(TdsTokens.DONE_FINAL, 0, 0);
        database = target;
    }

    private void beginTransaction(TdsTokens t) throws SQLException {
        h2.setAutoCommit(false);
        tranCount = Math.max(tranCount, 1);
        transactionId = TRANSACTION_IDS.incrementAndGet();
        t.envChange(8, descriptor(transactionId), new byte[0]);
    }

    /** COMMIT decrements the nesting count and commits at zero; ROLLBACK undoes everything. */
    private void endTransaction(TdsTokens t, boolean commit) throws SQLException {
        if (commit && --tranCount > 0) {
            return;
        }
        tranCount = 0;
        try {
            if (commit) {
                h2.commit();
            } else {
                h2.rollback();
            }
        } finally {
            h2.setAutoCommit(true);
            t.envChange(commit ? 9 : 10, new byte[0], descriptor(transactionId));
            transactionId = 0;
        }
    }

    private static byte[] descriptor(long id) {
        byte[] b = new byte[8];
        for (int i = 0; i < 8; i++) {
            b[i] = (byte) (id >>> (8 * i));
        }
        return b;
    }

    /** Runs one statement on H2: a result set, a DONE with the row count, or ERROR + DONE_ERROR. */
    private void runOnH2(TdsTokens t, String sql) {
        String verb = sql.split("[\\s(]", 2)[0].toLowerCase(Locale.ROOT);
        int curCmd = verb.equals("select") ? CMD_SELECT : verb.equals("insert") ? 0xC3
                : verb.equals("delete") ? 0xC4 : verb.equals("update") ? 0xC5 : 0;
        int mark = t.size();
        try {
            if (implicitTransactions && tranCount == 0 && startsImplicitTransaction(verb, sql)) {
                beginTransaction(t);
                mark = t.size();
            }
            try (Statement st = h2.createStatement()) {
                if (st.execute(toH2(TdsEncryption.createTable(TdsSqlLog.seen(sql), database.name)))) {
                    try (ResultSet rs = st.getResultSet()) {
                        writeResultSet(t, rs);
                    }
                } else {
                    boolean dml = curCmd >= 0xC3 || verb.equals("merge");
                    int status = dml && !noCount ? TdsTokens.DONE_COUNT : TdsTokens.DONE_FINAL;
                    t.done(status, curCmd, dml ? st.getUpdateCount() : 0);
                    recordDeclaredTypes(sql);
                }
            }
        } catch (SQLException | RuntimeException e) {
            t.truncate(mark); // drop a partly written result set
            writeError(t, e);
            t.done(TdsTokens.DONE_ERROR, curCmd, 0);
        }
    }

    private static boolean startsImplicitTransaction(String verb, String sql) {
        switch (verb) {
            case "insert": case "update": case "delete": case "merge": case "create": case "alter":
            case "drop": case "truncate": case "grant": case "revoke":
                return true;
            case "select":
                return Pattern.compile("\\bfrom\\b", CI).matcher(sql).find();
            default:
                return false;
        }
    }

    private void writeResultSet(TdsTokens t, ResultSet rs) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        TdsColumn[] columns = new TdsColumn[md.getColumnCount()];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = TdsColumn.describe(md, i + 1, database.declaredTypes);
        }
        TdsColumn.writeMetadata(t, columns, columnEncryption ? TdsEncryption.describe(database.name, md, columns) : null);
        long rows = 0;
        while (rs.next()) {
            TdsColumn.writeRow(t, columns, rs);
            rows++;
        }
        t.done(noCount ? TdsTokens.DONE_FINAL : TdsTokens.DONE_COUNT, CMD_SELECT, rows);
    }

    /**
     * Rewrites, outside string literals, what H2 spells differently: @@ variables, db_name(),
     * tinyint (0 to 255), datetimeoffset, and time/datetime2/datetimeoffset without a precision
     * (7 in SQL Server, 0 or 6 in H2).
     */
    String toH2(String sql) {
        boolean ddl = CREATE_TABLE.matcher(sql).matches() || ALTER_ADD.matcher(sql).lookingAt();
        String[] parts = sql.split("'", -1);
        for (int i = 0; i < parts.length; i += 2) {
            if (ddl) { // a column of type time without a precision
                parts[i] = parts[i].replaceAll("(?i)\\btime\\b(?=\\s*(?:,|\\)|$|not\\b|null\\b|default\\b|primary\\b"
                        + "|unique\\b|check\\b|constraint\\b|references\\b))", "time(7)");
            }
            parts[i] = TdsFunctions.toH2(parts[i], database.declaredTypes)
                    .replaceAll("(?i)\\bas\\s+time\\b(?!\\s*\\()", "as time(7)")
                    .replaceAll("(?i)@@version\\b", "('Microsoft SQL Server 12.0.2000.8 (TDS stand-in over H2 ' || H2VERSION() || ')')")
                    .replaceAll("(?i)@@trancount\\b", String.valueOf(tranCount))
                    .replaceAll("(?i)\\bcount_big\\s*\\(", "count(")
                    .replaceAll("(?i)^(\\s*merge\\s+)(?!into\\b)", "$1INTO ") // T-SQL's INTO is optional
                    .replaceAll("(?i)(?<![\\w\\[\"])RowNum\\b", "\"RowNum\"") // T-SQL paging's column, ROWNUM() in H2
                    .replaceAll("(?i)@@spid\\b", String.valueOf(spid))
                    .replaceAll("(?i)@@max_precision\\b", "38")
                    .replaceAll("(?i)@@servername\\b", "'" + TdsServer.SERVER_NAME + "'")
                    .replaceAll("(?i)\\bINFORMATION_SCHEMA\\s*\\.\\s*(TABLES|COLUMNS|ROUTINES)\\b", "sys.tds_is_$1")
                    .replaceAll("(?i)(?:\\bmaster|\\[master])\\s*\\.\\s*(sys\\s*\\.)", "$1") // one database's catalog
                    .replaceAll("(?i)\\btinyint\\b", "smallint") // H2's tinyint is signed
                    .replaceAll("(?i)\\bdatetimeoffset\\b(?!\\s*\\()", "datetimeoffset(7)")
                    .replaceAll("(?i)\\bdatetimeoffset\\s*(\\(\\s*\\d+\\s*\\))", "timestamp$1 with time zone")
                    .replaceAll("(?i)\\bdatetime2\\b(?!\\s*\\()", "datetime2(7)")
                    .replaceAll("(?i)\\bdb_name\\s*\\(\\s*\\)",
                            Matcher.quoteReplacement("'" + database.name.replace("'", "''") + "'"));
        }
        return String.join("'", parts);
    }

    /** Remembers the T-SQL type each column was declared with, which H2 does not keep. */
    private void recordDeclaredTypes(String sql) {
        Matcher m = CREATE_TABLE.matcher(sql);
        if (m.matches()) {
            String table = lastNamePart(m.group(1));
            database.declaredTypes.keySet().removeIf(k -> k.startsWith(table + "."));
            for (String item : splitTopLevel(m.group(2))) {
                Matcher c = COLUMN_DEF.matcher(item);
                if (c.lookingAt()) {
                    declare(table, unquote(c.group(1)), c.group(2));
                }
            }
        } else if ((m = ALTER_ADD.matcher(sql)).lookingAt()) {
            declare(lastNamePart(m.group(1)), unquote(m.group(2)), m.group(3));
        }
    }

    private void declare(String table, String column, String type) {
        String col = column.toLowerCase(Locale.ROOT);
        if (!Arrays.asList("constraint", "primary", "foreign", "unique", "check", "index", "key").contains(col)) {
            database.declaredTypes.put(table + "." + col, type.toLowerCase(Locale.ROOT));
        }
    }

    private static String lastNamePart(String name) {
        Matcher m = Pattern.compile(NAME).matcher(name);
        String last = name;
        while (m.find()) {
            last = m.group();
        }
        return unquote(last).toLowerCase(Locale.ROOT);
    }

    private static String unquote(String name) {
        return name.startsWith("[") || name.startsWith("\"") ? name.substring(1, name.length() - 1) : name;
    }

    private static List<String> splitTopLevel(String body) {
        List<String> items = new ArrayList<String>();
        int depth = 0;
        int start = 0;
        for (int i = 0; i < body.length(); i++) {
            char c = body.charAt(i);
            if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
            } else if (c == ',' && depth == 0) {
                items.add(body.substring(start, i));
                start = i + 1;
            }
        }
        items.add(body.substring(start));
        return items;
    }

    /** ERROR with the SQL Server number for the common H2 errors and H2's own message. */
    static void writeError(TdsTokens t, Exception e) {
        int number = 50000;
        String message = String.valueOf(e.getMessage());
        if (e instanceof SQLException) {
            int code = ((SQLException) e).getErrorCode();
            switch (code) {
                case 42000: case 42001: number = 102; break;            // incorrect syntax
                case 42101: number = 2714; break;                        // object already exists
                case 42102: case 42103: case 42104: number = 208; break; // invalid object name
                case 42122: number = 207; break;                         // invalid column name
                case 23505: number = 2627; break;                        // unique key violation
                case 23502: number = 515; break;                         // NULL not allowed
                case 23503: case 23506: number = 547; break;             // constraint conflict
                case 22001: number = 8152; break;                        // would be truncated
                case 22003: number = 8115; break;                        // arithmetic overflow
                case 22012: number = 8134; break;                        // divide by zero
                case 22007: number = 241; break;                         // date conversion
                case 22018: number = 245; break;                         // conversion failed
                default: number = code > 0 && code < 10000 ? code : 50000; break;
            }
            int cut = message.indexOf("; SQL statement:");
            message = (cut >= 0 ? message.substring(0, cut) : message).replaceAll("\\s*\\[\\d+-\\d+]\\s*$", "");
        }
        if (DEBUG) {
            System.err.println("TDS stand-in -> error " + number + ": " + message);
        }
        t.error(number, 1, 16, message);
    }
}
