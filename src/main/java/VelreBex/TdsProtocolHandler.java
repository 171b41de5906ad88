package VelreBex;

/**
 * The TDSProtocolHandler transmits and receives TDS protocol messages from communication stream
 * and parse and validate the messages.
 */
abstract class TdsProtocolHandler {
    protected final int blockSize = 16;

    protected final int defaultFlags = 0;

    // Communication stream between server and client.
    protected final ChunkedChannel transport;

    // Protocol behavior indicator
    protected final ChunkSettings serverConfig;

    // Current state of the protocol handler
    protected HandlerState state;

    /**
     * Initializes a new instance of the TdsProtocolHandler class with a specified transmission
     * stream and protocol behavior indicator.
     *
     * @param inChannel
     *            communication stream between server and client
     */
    protected TdsProtocolHandler(ChunkedChannel inChannel,
                                 ChunkSettings serverSettings) {
        this.transport = inChannel;
        this.serverConfig = serverSettings;
        this.state = HandlerState.INITIAL;
    }

    /**
     * Opens the protocol handler for communication.
     *
     * @throws java.lang.Exception
     */
    abstract void open() throws Exception;

    /**
     * Closes the protocol handler.
     *
     * @throws java.lang.Exception
     */
    abstract void close() throws Exception;

    /**
     * Processes the encryption option of the pre-login response.
     *
     * @param preloginResponse
     *            pre-login response returned by the server.
     * @param connectionSettings
     *            settings for the connection.
     * @throws java.lang.Exception
     */
    protected void processPreLoginResponse(PreLoginResponse preloginResponse,
                                           LoginSettings connectionSettings) throws Exception {
        PreLoginOption cc = null;

        // Only the first option of type 1 with a value is used. If there is none, the encrypt
        // setting stays as it is.
        for (PreLoginOption tempCC : preloginResponse.getOptions()) {
            // Option 1 carries the encryption setting.
            if ((1 == tempCC.type)
                    && (null != tempCC.value)) {
                cc = tempCC;
                break;
            }
        }

        if (null != cc) {
            // The value must hold at least one byte. 0 and 2 fail when encryption is required, 1
            // and 3 turn encryption on, and any other value changes nothing.
            byte encryptBit = ((byte[]) cc.value)[0];
            if (0 == encryptBit) {
                // If the server can not handle encryption, but the
                // connectionSetting wants encryption, become upset.
                if (connectionSettings.encrypt) {
                    throw TdsErrors.create(
                            "sendPreLogin",
                            "The server is not capable of encryption.", new Object[0]);

                }
            } else if (1 == encryptBit) {
                // All is well, need to move on to login.
                connectionSettings.encrypt = true;
            } else if (2 == encryptBit) {
                // Fatal if we want to encrypt to send the login packet
                if (connectionSettings.encrypt) {
                    throw TdsErrors.create(
                            "sendPreLogin",
                            "The server is not capable of encryption.", new Object[0]);

                }
            } else if (3 == encryptBit) {
                connectionSettings.encrypt = true;
            }
        }
    }

    /**
     * Processes the TDS Login response packet.
     *
     * @param loginResponse
     *            Login response record returned by the server.
     * @throws java.lang.Exception
     */
    protected void processLoginResponse(LoginResponse loginResponse,
                                        LoginSettings cs) throws Exception {
        // Environment changes are processed before errors are checked, so they run even when login
        // fails.
        EnvChangeProcessor.process(transport.logger, transport.logPrefix,
                227, loginResponse.items, 3);

        /*
        * if the login fails, the server will respond with one or more ERROR
        * responses.
        */
        if (loginResponse.errors.size() > 0) {
            StringBuilder errMsg = new StringBuilder();
            String origValue = "";

            /*
            * All error messages are joined; the value is taken from the last error.
            */
            for (ServerError error : loginResponse.errors) {
                if (errMsg.length() > 0) {
                    errMsg.append(StringUtil.SEPARATOR);
                }
                // Each pass overwrites this, so the last error's value is reported.
                origValue = error.value;
                errMsg.append(error.message);
            }

            throw TdsErrors.create("sendLogin7Record",
                    "Failed to login '{0}', {1}", new Object[]{ origValue, errMsg.toString()});
        }
            /*
             * Process the response items returned by the server
             */
            for (ResponseItem col : loginResponse.items) {
                switch (col.type) {
                    case 7:
                        // Left-pads to 8 bytes before reading a long. A 5-byte value gives offset
                        // 3, filling b[3..7] and leaving b[0..2] zero. A value longer than 8 bytes
                        // gives a negative offset and fails.
                        byte[] oldValue = 
                            (byte[]) col.value;
                        byte[] b = new byte[8];
                        int offset = b.length - oldValue.length;
                        for (int index = 0; index < oldValue.length; index++) {
                            b[index + offset] = oldValue[index];
                        }
                        cs.collationValue = BinaryReader.readLong(b, 0);

                        break;

                    case 1:
                        // The old name is kept before the switch.
                        cs.previousDatabase = cs.database;
                        cs.database = (String) col.value;
                        break;

                    case 20:
                        // Throwing here skips any later items and the version fields set below.
                        RoutingInfo routing = (RoutingInfo) col.value;
                        throw new RedirectException(routing.server, routing.port);
                }
            }

            // set TDS version
            cs.tdsProtocolVersion = loginResponse.loginAck.tdsVersion;
            cs.serverProgram = loginResponse.loginAck.programName;
            cs.serverVersion = loginResponse.loginAck.programVersion;
            // The column encryption version stays -1 unless a feature ack is present, the TDS
            // version is at least 0x4000074, and the ack value is not -1.
            if (loginResponse.featureAck != null && cs.tdsProtocolVersion >= 0x4000074) {
                if (loginResponse.featureAck.getValue() != -1) {
                    cs.columnEncryptionVersion = (int) loginResponse.featureAck.getValue();
                } else {
                    cs.columnEncryptionVersion = -1;
                }
            } else {
                cs.columnEncryptionVersion = -1;
            }
        }


    /**
     * Carries out the TDS login handshake.
     *
     * @param connSettings
     *            settings for the connection.
     * @param inputChannel
     *            actual transmission channel for communication.
     * @return the server response to the TDS login
     * @throws Exception
     */
    protected TdsInput sendLogin7(LoginSettings connSettings,
                                                      ChunkedChannel inputChannel, byte[] nonce) throws Exception {
        int optionFlags1 = -32;
        byte optionFlags2 = 3;

        if (nonce != null) {
            // With a nonce, 3 | 0x80 gives 0x83.
            optionFlags2 |= 0x80;
        }

        // The comparison ignores case. Any other intent gives 0.
        byte typeFlags = (byte) (StringUtil.equalsIgnoreCase("ReadOnly", connSettings.applicationIntent) ? 32 : 0);

        int clientProcessID = 0;
        byte[] featureExtInBytes = null;

        if (connSettings.enableAlwaysEncrypted) {
            int featureBlockSize = 16;
            PacketWriter featureExtData = new PacketWriter();
            // The feature block is 7 bytes: an id byte, a 4-byte value, one byte, then the 0xFF
            // terminator.
            featureExtData.writeByte(4);
            BufferWriters.writeUInt32(featureExtData, 1L);
            featureExtData.writeByte(1);

            // feature ext terminator
            featureExtData.writeByte(0xFF);
            featureExtInBytes = featureExtData.toByteArray();
        }

        long featureExtValue = 0;
        byte[] clientId = new byte[4];
        String UnusedString = "";
        String cultureInfo = UnusedString;
        String userName = connSettings.user;
        String password = connSettings.password;
        String appName = (connSettings.applicationName != null) ? connSettings.applicationName
                : UnusedString;
        String serverName = connSettings.server;
        String appProgramName = connSettings.applicationType;
        String language = connSettings.language;
        String dbName = connSettings.database;
        byte[] clientMacAddr = new byte[6];

        // An empty user name fails before anything is sent.
        if(StringUtil.isEmpty(userName)) {
            throw TdsErrors.create("sendLogin7", "The Username is missing.", new Object[0]);
        } else {
            PacketWriter login7RecordBuf = new PacketWriter();

            Login7Writer.write(login7RecordBuf, connSettings.tdsProtocolVersion,
                    connSettings.maxTdsPacketSize, 0L, 0L, 0L, (byte) optionFlags1,
                    optionFlags2, typeFlags, featureExtInBytes, featureExtValue,
                    clientId, cultureInfo, userName, password, appName,
                    serverName, appProgramName, language, dbName, clientMacAddr, nonce);

            return inputChannel.send(login7RecordBuf.toByteArray(),
                    (short) 16);
        }
    }

    /**
     * Carries out the pre-login TDS handshake
     *
     * @param inChannel
     *            actual transmission stream for communication.
     * @param requiresEncryption
     *            indicates whether encryption is required
     * @return returns the parsed pre-login response of the server.
     * @throws Exception
     */
    protected PreLoginResponse sendPreLogin(
            ChunkedChannel inChannel, boolean requiresEncryption)
            throws Exception {
        // Five 5-byte table entries plus the terminator take 26 bytes, so data starts at offset
        // 26. Each later offset is the previous one plus its length: 26+6=32, 33, 34, 34+4=38.
        PacketWriter preLoginMsg = new PacketWriter();

        // Option table: token, data offset, data length
        preLoginMsg.writeByte(0);
        preLoginMsg.writeShort(26);
        preLoginMsg.writeShort(6);

        preLoginMsg.writeByte(1);
        preLoginMsg.writeShort(32);
        preLoginMsg.writeShort(1);

        preLoginMsg.writeByte(2);
        preLoginMsg.writeShort(33);
        preLoginMsg.writeShort(1);

        preLoginMsg.writeByte(3);
        preLoginMsg.writeShort(34);
        preLoginMsg.writeShort(4);

        preLoginMsg.writeByte(4);
        preLoginMsg.writeShort(38);
        preLoginMsg.writeShort(1);

        // TERMINATOR
        preLoginMsg.writeByte(255);

        // Version
        preLoginMsg.writeInt(16);
        preLoginMsg.writeShort(0);

        // Encryption
        if (requiresEncryption) {
            preLoginMsg.writeByte(1);
        } else {
            preLoginMsg.writeByte(0);
        }

        // These fill offsets 33, 34..37 and 38, matching the last three entries, for 39 bytes in
        // all.
        preLoginMsg.writeByte(0);
        preLoginMsg.writeInt(1);
        preLoginMsg.writeByte(0);

        TdsDataReader reader = inChannel.send(preLoginMsg.toByteArray(),
                (short) 18);
        // response
        return new PreLoginResponse(
                reader);
    }

    /**
     * Finishes the write stream.
     *
     * @param writeStream
     *            the TdsWriteStream
     * @throws Exception
     */
    protected void finishRequest(RequestWriter writeStream) throws Exception {
        writeStream.finish();
    }
}
