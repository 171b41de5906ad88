package VelreBex;

import java.util.HashMap;

class TdsConnection implements Flagged, ConnectionHandle, ConnectionHost {

    protected Connection netConnection;
    protected ServerInfo serverInfo;
    protected SessionInfo sessionInfo;

    protected ChunkSettings packetHandler;
    protected final LoginSettings properties;
    protected short tdsFlags;
    protected long tdsProtocolVersion;
    protected ChunkedChannel tdsContext;
    protected final String connectionName;

    private ConnectionSettings metaData;
    private long lastActivity;

    protected boolean autoCommit = true;
    protected int isolationLevel = -1;
    protected volatile HashMap<Integer, String> isolationStatements;

    private boolean enabled = true;
    private Pipeline pipeline;

    private MetadataConnection eventListener;
    private ConnectionContext socketFactory;
    private Task errorHandler;
    private int transactionState = 0;

    public TdsConnection(ServerInfo serverInfo, SessionInfo sessionInfo, LoginSettings properties, String connectionName) {
        this.properties = properties;
        this.tdsFlags = 0;
        this.tdsProtocolVersion = properties.tdsProtocolVersion;
        this.connectionName = connectionName;
        this.serverInfo = serverInfo;
        this.sessionInfo = sessionInfo;
    }

    public void setEventListener(MetadataConnection eventListener) {
        this.eventListener = eventListener;
    }

    public void setPipeline(Pipeline pipeline) {
        this.pipeline = pipeline;
    }

    public void setSocketFactory(ConnectionContext socketFactory) {
        this.socketFactory = socketFactory;
    }

    @Override
    public void connect() throws Exception {
        configureSocket();
        if (!netConnection.isConnected()) {
            if (!properties.encrypt) {
                netConnection.setServerInfo(serverInfo);
            }
            packetHandler = new ChunkSettings(properties.maxTdsPacketSize, properties.timeout, properties.maxPacketsToBuffer, this);
            netConnection.setPacketHandler(packetHandler);
            netConnection.setConnected(true);
            if (properties.useSsh) {
                netConnection.connectSsh();
            }
            if (!netConnection.isConnected()) {
                throw ErrorUtil.createException("TDSConnection", "The connection fails.", new Object[0]);
            }
        }
        try {
            initSession();
        } catch (LoginFailedException loginFailure) {
            throw loginFailure;
        } catch (RedirectException redirect) { // RedirectingConnection.open connects again to the server it names
            throw redirect;
        } catch (Exception e) {
            throw new ConnectionException("Login", e);
        }
    }

    protected void initSession() throws Exception {
        tdsContext = new ChunkWriter(netConnection, packetHandler, tdsFlags, properties.maxTdsPacketSize);
        tdsContext.logger = serverInfo;
        tdsContext.logPrefix = "[Connection: " + connectionName + "]";
        tdsContext.logListener = serverInfo;
        tdsContext.logSource = tdsContext.logPrefix;
        tdsContext.sessionInfo = sessionInfo;
        pipeline.setChannel(tdsContext);
        pipeline.setPacketHandler(packetHandler);
        final PipelineStage stage = pipeline.createStage();
        stage.begin();
        if (eventListener.unwrap() != null) {
            eventListener.unwrap().initialize();
        }
        stage.end();
        tdsProtocolVersion = properties.tdsProtocolVersion;
        packetHandler.attach(tdsContext, tdsProtocolVersion);
    }

    @Override
    public boolean isOpen() {
        return isConnected();
    }

    @Override
    public void disconnect() {
        if (packetHandler != null) {
            packetHandler.close();
        }
        if (netConnection != null) {
            if (netConnection.isConnected()) {
                netConnection.disconnect();
            }
            netConnection = null;
        }
    }

    @Override
    public LoginSettings getProperties() {
        return properties;
    }

    @Override
    public ConnectionSettings getMetaData() {
        if (metaData == null) {
            synchronized (this) {
                if (metaData == null) {
                    metaData = new TdsMetaData(this);
                }
            }
        }
        return metaData;
    }

    public long getLastActivity() {
        return lastActivity;
    }

    public void setLastActivity(long lastActivity) {
        this.lastActivity = lastActivity;
    }

    @Override
    public ChunkedChannel getTdsContext() {
        return tdsContext;
    }

    protected void configureSocket() throws RemoteException {
        netConnection = new Connection(properties.server, properties.port);
        if (socketFactory != null) {
            netConnection.setSocketFactory(socketFactory);
        }
        netConnection.setLinger(false);
        netConnection.setTimeout(properties.timeout);
        netConnection.config("ReduceMemoryAllocation=true");
        if (properties.extraProperties != null) {
            for (String property : properties.extraProperties) {
                netConnection.config(property);
            }
        }
        netConnection.addEventListener(this);

        if (properties.encrypt) {
            if (!StringUtil.isNullOrEmpty(properties.sslClientCert)) {
                netConnection.setSslCert(properties.sslClientCertType, properties.sslClientCert, properties.sslClientCertPassword, properties.sslClientCertSubject);
            }
            netConnection.setSslAcceptServerCert(properties.sslServerCert);
        } else {
            netConnection.setSslMode("NONE");
        }

        if (properties.useSsh) {
            netConnection.setSshEnabled(true);
            netConnection.setSshHost(properties.sshServer);
            netConnection.setSshPort(properties.sshPort);
            netConnection.setSshUser(properties.sshUser);
            if (StringUtil.isNullOrEmpty(properties.sshAuthMode) || StringUtil.isEqual("Password", properties.sshAuthMode)) {
                netConnection.setSshPassword(properties.sshPassword);
            }
            netConnection.setSshFingerprint(properties.sshServerFingerprint);

            if (properties.verbosity >= 5) {
                netConnection.config("LogSSHPackets=true");
            }

            /* client cert first then authmode */
            if (!StringUtil.isNullOrEmpty(properties.sshClientCert) && StringUtil.isEqual("Public_Key", properties.sshAuthMode)) {
                netConnection.setSshCert(properties.sshClientCertType, properties.sshClientCert, properties.sshClientCertPassword, properties.sshClientCertSubject);
            }
            if (!StringUtil.isNullOrEmpty(properties.sshAuthMode)) {
                netConnection.setSshAuthMode(properties.sshAuthMode);
            }
        }

        if (!StringUtil.isNullOrEmpty(properties.firewallServer)) {
            netConnection.setFirewallHost(properties.firewallServer);
            netConnection.setFirewallPort(properties.firewallPort);
            if (!StringUtil.isNullOrEmpty(properties.firewallUser)) {
                netConnection.setFirewallUser(properties.firewallUser);
                netConnection.setFirewallPassword(properties.firewallPassword);
            }

            final String firewallType = properties.firewallType;
            if (firewallType.equalsIgnoreCase("none")) {
                netConnection.setFirewallType(0);
            } else if (firewallType.equalsIgnoreCase("tunnel")) {
                netConnection.setFirewallType(1);
            } else if (firewallType.equalsIgnoreCase("socks4")) {
                netConnection.setFirewallType(2);
            } else if (firewallType.equalsIgnoreCase("socks5")) {
                netConnection.setFirewallType(3);
            }
        }
        netConnection.setConnectionName(connectionName);
    }

    @Override
    public void setAutoCommit(boolean newAutoCommit) throws Exception {
        if (newAutoCommit == autoCommit) {
            return;
        }
        String sql = newAutoCommit
                ? "set implicit_transactions off IF @@TRANCOUNT > 0 COMMIT TRAN"
                : "set implicit_transactions on";
        RawBatchEntry entry = new RawBatchEntry(tdsContext, getMetaData(), sql);
        ReplyReader reader = null;
        try {
            reader = entry.execute();
            while (reader.readNext()) {
            }
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        autoCommit = newAutoCommit;
    }

    @Override
    public boolean isAutoCommit() {
        return autoCommit;
    }

    @Override
    public void setIsolationLevel(int newLevel) throws Exception {
        if (isolationLevel == newLevel) {
            return;
        }
        if (isolationStatements == null) {
            synchronized (this) {
                if (isolationStatements == null) {
                    HashMap<Integer, String> statements = new HashMap<Integer, String>();
                    statements.put(256,
                            "set transaction isolation level read uncommitted");
                    statements.put(4096,
                            "set transaction isolation level read committed");
                    statements.put(65536,
                            "set transaction isolation level repeatable read");
                    statements.put(1048576,
                            "set transaction isolation level serializable");
                    isolationStatements = statements;
                }
            }
        }
        if (isolationStatements.containsKey(newLevel)) {
            RawBatchEntry entry = new RawBatchEntry(tdsContext, getMetaData(), isolationStatements.get(newLevel));
            ReplyReader reader = null;
            try {
                reader = entry.execute();
                while (reader.readNext()) {
                }
            } finally {
                if (reader != null) {
                    reader.close();
                }
            }
            isolationLevel = newLevel;
        }
    }

    @Override
    public void commit() throws Exception {
        if (autoCommit == false && transactionState == 0) {
            RawBatchEntry entry = new RawBatchEntry(tdsContext, getMetaData(),
                    "IF @@TRANCOUNT > 0 COMMIT TRAN");
            ReplyReader reader = null;
            try {
                reader = entry.execute();
                while (reader.readNext()) {
                }
            } finally {
                if (reader != null) {
                    reader.close();
                }
            }
        }
        if (transactionState == 1) {
            RawBatchEntry entry = new RawBatchEntry(tdsContext, getMetaData(), "COMMIT TRAN");
            ReplyReader reader = null;
            try {
                reader = entry.execute();
                while (reader.readNext()) {
                }
            } finally {
                if (reader != null) {
                    reader.close();
                }
            }
        }
    }

    @Override
    public void rollback() throws Exception {
        if (autoCommit == false && transactionState == 0) {
            RawBatchEntry entry = new RawBatchEntry(tdsContext, getMetaData(),
                    "IF @@TRANCOUNT > 0 ROLLBACK TRAN");
            ReplyReader reader = null;
            try {
                reader = entry.execute();
                while (reader.readNext()) {
                }
            } finally {
                if (reader != null) {
                    reader.close();
                }
            }
        }
        if (transactionState == 1) {
            RawBatchEntry entry = new RawBatchEntry(tdsContext, getMetaData(), "ROLLBACK TRAN");
            ReplyReader reader = null;
            try {
                reader = entry.execute();
                while (reader.readNext()) {
                }
            } finally {
                if (reader != null) {
                    reader.close();
                }
            }
        }
    }

    public final String getConnectionName() {
        return connectionName;
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isConnected() {
        return netConnection != null && netConnection.isConnected();
    }

    @Override
    public void onMessage(int number, String text) {
    }

    @Override
    public void onEnvChange(String status, int code, String text) {
    }

    @Override
    public void onData(byte[] data, boolean last) {
    }

    public void setErrorHandler(Object errorHandler) {
        if (errorHandler == null) {
            this.errorHandler = null;
            return;
        }
        if (errorHandler instanceof Task) {
            this.errorHandler = (Task) errorHandler;
        }
    }

    @Override
    public void onError(int code, String text) {
        if (errorHandler != null && !isSubConnection()) {
            errorHandler.run();
        }
    }

    @Override
    public void onWarning(int code, String text) {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onUpdate(byte[] tid, String name, String table, String column, boolean[] modified) {
    }

    @Override
    public void onBinary(String actionID) {
    }

    // Sub-connections carry "-sub" after the start of their name.
    private boolean isSubConnection() {
        return !StringUtil.isNullOrEmpty(connectionName) && connectionName.indexOf("-sub") > 0;
    }
}
