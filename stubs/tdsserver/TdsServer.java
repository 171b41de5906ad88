// Stand-in for the Azure Synapse / SQL Server host, used for tests only.
// It speaks TDS 7.4 on a TCP port and hands the SQL to an embedded H2 database (MSSQLServer mode).
package tdsserver;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The stand-in server: accepts TCP connections and runs one {@link TdsSession} per connection
 * on a daemon thread. Each database name is one in-memory H2 database in MSSQLServer mode.
 *
 * <p>Command line: {@code TdsServer <port> <database[,database...]> <user> <password>}.
 * In-process: {@code TdsServer.start(0, "user", "pass", "synapse")}, then {@link #getPort()}
 * and {@link #close()}.
 *
 * <p>The H2 database is named like the TDS database (so that three-part names work) and is
 * dropped on close: two servers running at once in one JVM with the same database name share it.
 */
public final class TdsServer implements AutoCloseable {
    static final String SERVER_NAME = "TDSSTANDIN";
    /** The declared types of each H2 database (lower-case name), for {@link TdsCatalog#typeName}. */
    static final Map<String, Map<String, String>> DECLARED_TYPES = new ConcurrentHashMap<String, Map<String, String>>();

    /** One H2 database: its URL, a connection that keeps it alive, and the declared column types. */
    static final class Database {
        final String name;
        final String url;
        final Connection anchor;
        /** "table.column" (lower case) to the T-SQL type name it was declared with (lower case). */
        final Map<String, String> declaredTypes;

        Database(String name) throws SQLException {
            this.name = name;
            this.url = "jdbc:h2:mem:" + name + ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE"
                    + ";CASE_INSENSITIVE_IDENTIFIERS=TRUE;NON_KEYWORDS=VALUE"
                    + ";INIT=CREATE SCHEMA IF NOT EXISTS dbo\\;CREATE SCHEMA IF NOT EXISTS sys"
                    + "\\;SET SCHEMA dbo\\;SET SCHEMA_SEARCH_PATH dbo, sys";
            this.declaredTypes = DECLARED_TYPES.computeIfAbsent(name.toLowerCase(Locale.ROOT),
                    k -> new ConcurrentHashMap<String, String>());
            this.anchor = DriverManager.getConnection(url);
            TdsCatalog.install(anchor);
        }

        Connection connect() throws SQLException {
            return DriverManager.getConnection(url);
        }
    }

    final String user;
    final String password;
    /** The sign-in stand-in whose tokens Azure AD logins bring (TdsFedAuth); none refuses them. */
    volatile signin.SignInServer signIn;
    private final Map<String, Database> databases = new LinkedHashMap<String, Database>();
    private final ServerSocket serverSocket;
    private final Thread acceptThread;
    private final Set<TdsSession> sessions = ConcurrentHashMap.newKeySet();
    private final AtomicInteger nextSpid = new AtomicInteger(51);
    private volatile boolean closed;
    // Transport options (TdsSession reads them at each connection) and what the last session saw.
    volatile boolean requireEncryption;
    volatile boolean requestClientCertificate;
    volatile String routeServer;
    volatile int routePort;
    volatile boolean lastSessionEncrypted;
    volatile String lastClientSubject;

    private TdsServer(int port, String user, String password, String... databaseNames) throws IOException, SQLException {
        if (databaseNames.length == 0) {
            throw new IllegalArgumentException("At least one database name is required.");
        }
        this.user = user;
        this.password = password;
        try {
            for (String name : databaseNames) {
                Database db = new Database(name.trim());
                databases.put(db.name.toLowerCase(Locale.ROOT), db);
            }
            serverSocket = new ServerSocket(port);
        } catch (IOException | SQLException | RuntimeException e) {
            closeDatabases();
            throw e;
        }
        acceptThread = new Thread(this::acceptLoop, "tds-standin-accept-" + serverSocket.getLocalPort());
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    /** Starts a server on {@code port} (0 picks a free port) serving the given databases. */
    public static TdsServer start(int port, String user, String password, String... databases) throws IOException, SQLException {
        return new TdsServer(port, user, password, databases);
    }

    /** Accepts Azure AD logins with tokens that this sign-in stand-in issued. */
    public void setSignIn(signin.SignInServer signIn) {
        this.signIn = signIn;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Answers PRELOGIN with ENCRYPT_REQ, so that TLS stays on for the whole session. */
    public void requireEncryption(boolean require) {
        requireEncryption = require;
    }

    /** Asks the client for a certificate in the TLS handshake; see {@link #lastClientSubject()}. */
    public void requestClientCertificate(boolean request) {
        requestClientCertificate = request;
    }

    /** Answers every login with a routing ENVCHANGE to this server and port, as the Azure gateway does. */
    public void redirectTo(String server, int port) {
        routeServer = server;
        routePort = port;
    }

    /** Drops the socket of every open session, as a lost network connection does. */
    public void dropSessions() {
        for (TdsSession session : sessions) {
            session.close();
        }
    }

    /** Whether the last session that logged in kept TLS on after the login. */
    public boolean lastSessionEncrypted() {
        return lastSessionEncrypted;
    }

    /** The subject of the client certificate of the last TLS handshake, or null if it sent none. */
    public String lastClientSubject() {
        return lastClientSubject;
    }

    /** Writes the stand-in's TLS certificate to a PEM file, for SSLServerCert. */
    public static void exportCertificate(java.io.File pem) throws IOException {
        java.nio.file.Files.write(pem.toPath(), TdsTls.certificatePem().getBytes("US-ASCII"));
    }

    /** The first database named at start: used when the login names none. */
    Database defaultDatabase() {
        return databases.values().iterator().next();
    }

    /** The database with this name (case-insensitive), or null. */
    Database findDatabase(String name) {
        return name == null ? null : databases.get(name.toLowerCase(Locale.ROOT));
    }

    private void acceptLoop() {
        while (!closed) {
            Socket socket;
            try {
                socket = serverSocket.accept();
            } catch (IOException e) {
                if (!closed) {
                    System.err.println("TDS stand-in: accept failed: " + e);
                }
                return;
            }
            TdsSession session = new TdsSession(this, socket, nextSpid.getAndIncrement());
            sessions.add(session);
            Thread thread = new Thread(() -> {
                try {
                    session.run();
                } finally {
                    sessions.remove(session);
                }
            }, "tds-standin-session-" + session.spid);
            thread.setDaemon(true);
            thread.start();
        }
    }

    /** Stops accepting, closes every open connection and drops the in-memory databases. */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        for (TdsSession session : sessions) {
            session.close();
        }
        try {
            acceptThread.join(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        closeDatabases();
    }

    private void closeDatabases() {
        for (Database db : databases.values()) {
            try (Statement st = db.anchor.createStatement()) {
                st.execute("SHUTDOWN");
            } catch (SQLException ignored) {
                // already closed
            }
            DECLARED_TYPES.remove(db.name.toLowerCase(Locale.ROOT));
            try {
                db.anchor.close();
            } catch (SQLException ignored) {
                // already closed
            }
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 4) {
            System.err.println("Usage: TdsServer <port> <database[,database...]> <user> <password>");
            System.exit(2);
        }
        TdsServer server = start(Integer.parseInt(args[0]), args[2], args[3], args[1].split(","));
        Runtime.getRuntime().addShutdownHook(new Thread(server::close));
        System.out.println("TDS stand-in listening on port " + server.getPort()
                + ", databases " + args[1] + ", user " + args[2] + " (Ctrl+C to stop)");
        try {
            server.acceptThread.join();
        } catch (InterruptedException e) {
            server.close();
        }
    }
}
