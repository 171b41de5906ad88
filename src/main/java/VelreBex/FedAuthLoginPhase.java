/*
 * Logs in to a TDS server with federated authentication in two steps. sendLogin sends a prelogin
 * and starts TLS on the channel. For auth modes other than 1, it also sends a LOGIN7 request for
 * federated-auth info and stores the returned SPN and authorization URL in the ConnectionContext.
 * sendAuthToken then sends the access token: for mode 1 it is embedded in the LOGIN7 features, and
 * otherwise it goes in a separate token packet. handleFeatureAck checks every response for a
 * federated-auth acknowledgement and records the server's TDS version, which buildLogin7Request
 * later uses.
 */
package VelreBex;

import java.util.ArrayList;

class FedAuthLoginPhase extends TdsLoginBase {

    private final LoginSettings loginOptions;

    private int tdsVersion;

    private String spn = "";

    private String authorizationUrl = "";

    private byte[] accessToken = new byte[0];

    /**
     * Connection Context
     */
    private ConnectionContext tokenStore;

    /**
     * Authentication Mode
     */
    protected int authMode;

    /**
     * federated authentication library
     */
    protected int fedAuthLibrary;

    public FedAuthLoginPhase(ChunkedChannel channel, ChunkSettings sessionChannel,
            LoginSettings settings, ConnectionContext context, int authMode)
            throws Exception {
        super(channel, sessionChannel);

        loginOptions = settings;
        tokenStore = context;
        this.authMode = authMode;

        // Modes 2 and 3 choose library values 2 and 1; any other mode leaves fedAuthLibrary at 0.
        if (authMode == 2) {
            fedAuthLibrary = 2;
        } else if (authMode == 3) {
            fedAuthLibrary = 1;
        }

        // A persisted token is the starting value; loadAccessToken replaces it with
        // "oauthaccesstoken" when that property is non-empty.
        String tok = tokenStore.getProperty("_persist_oauthaccesstoken");
        if (!ExceptionFormatter.isNullOrEmpty(tok)) {
            accessToken = StringCodec.encode(tok, Charsets.UTF16LE);
        }
    }

    @Override
    void sendLogin() throws Exception {
        state = LoginState.SENT_INITIAL_PRELOGIN_PACKET;

        // First we send a prelogin, which negotiates if encryption will happen
        handleFeatureAck(buildPreLogin(channel, loginOptions.encrypt), loginOptions);

        // The login packets are sent over TLS
        state = LoginState.SENT_TLS_SSL_NEGOTIATION_PACKET;

        TlsChannel tlsChannel = new TlsChannel(channel, loginOptions);
        startTls(tlsChannel);

        if (loginOptions.encrypt) {
            secondaryChannel.setTlsChannel(tlsChannel);
        }

        // TLS is installed on the main channel even when encryption is off, so the login packets
        // go over it; sendAuthToken removes it afterwards in that case.
        channel.setTlsChannel(tlsChannel);

        // In mode 1 nothing more is sent here, because the LOGIN7 carrying the token is sent later
        // by sendAuthToken.
        if (authMode != 1) {
            state = LoginState.SENT_LOGIN7_RECORD_WITH_FEDERATED_AUTHENTICATION_INFORMATION_REQUEST;
            ArrayList<Element> responses = new ArrayList<Element>();
            TdsCodec.parseTokens(buildLogin7Request(), responses,
                    loginOptions.tdsProtocolVersion);
            QueryHelper.checkErrorTokens(170, responses);
            // Stops at the first FedAuthInfoElement. A DataElement of kind 20 seen before it
            // raises ServerErrorException. If neither appears, spn and authorizationUrl keep their
            // earlier values and are stored anyway.
            for (Element resp : responses) {
                if (resp instanceof FedAuthInfoElement) {
                    spn = ((FedAuthInfoElement) resp).spn;
                    authorizationUrl = ((FedAuthInfoElement) resp).authorizationUrl;
                    break;
                } else if (resp instanceof DataElement) {
                    if (((DataElement) resp).kind == 20) {
                        ServerErrorInfo info =
                                ((ServerErrorInfo) (((DataElement) resp).value));
                        throw new ServerErrorException(info.code, info.state, info.message);

                    }
                }

            }
            tokenStore.setProperty("_persist_spn", spn);
            tokenStore.setProperty("OAuthAuthorizationUrl", authorizationUrl);

        }
    }

    @Override
    void sendAuthToken() throws Exception {
        // Must follow sendLogin, which set up TLS and, for modes 2 and 3, already sent the LOGIN7
        // request that this token answers.
        loadAccessToken();
        TdsResponse responses;

        if (authMode == 1) {
            state =
                    LoginState.SENT_LOGIN7_RECORD_WITH_COMPLETE_AUTHENTICATION_TOKEN;
            responses =
                    TdsCodec.parseTokenStream(buildLogin7Request(),
                            loginOptions.tdsProtocolVersion);

            handleFeatureAck(responses, loginOptions);

        } else {

            state =
                    LoginState.SENT_LOGIN7_RECORD_WITH_COMPLETE_AUTHENTICATION_TOKEN;
            responses =
                    TdsCodec.parseTokenStream(buildAuthTokenRequest(),
                            loginOptions.tdsProtocolVersion);

            handleFeatureAck(responses, loginOptions);
        }

        state = LoginState.LOGGED_IN;

        // Drops TLS once login is done unless the connection asked for encryption.
        if (!loginOptions.encrypt) {
            channel.setTlsChannel(null);
        }
    }

    @Override
    protected void handleFeatureAck(TdsResponse ackResponse,
            LoginSettings connectionOptions) throws Exception {
        super.handleFeatureAck(ackResponse, connectionOptions);
        boolean fedAuthAckReceived = false;
        ArrayList<FeatureAckOption> extensions = ackResponse.getOptions();
        for (FeatureAckOption sr : extensions) {
            // && binds tighter than ||, so option 6 counts in any response, but option 2 counts
            // only when the response is ResponseTokens.
            if (sr.id == 6 || sr.id == 2 && ackResponse instanceof ResponseTokens) {
                // federated authentication acknowledgement: FEDAUTHREQUIRED in PRELOGIN, FEDAUTH in FEATUREEXTACK
                byte[] vals =
                        (sr.data instanceof byte[]) ? (byte[]) sr.data : null;

                // Each matching option overwrites the flag, so the last matching option decides;
                // option 6 counts only when its first byte is 1.
                fedAuthAckReceived = sr.id == 2 || vals != null && vals.length > 0 && vals[0] == 1;
            }
            // option 0 carries the TDS version
            if (sr.id == 0) {
                byte[] vals =
                        (sr.data instanceof byte[]) ? (byte[]) sr.data : null;

                // The byte is signed, so a first byte above 127 becomes negative and falls to the
                // oldest version branch in buildLogin7Request.
                tdsVersion =
                        (vals != null && vals.length > 0) ? (int) vals[0]
                                : 0;
            }

        }

        if (!fedAuthAckReceived) {
            throw new FeatureNotSupportedException("FedAuthLOGIN7Impl",
                    "Federated authentication is not supported on server.");
        }

    }

    @Override
    protected TdsResponse buildPreLogin(ChunkedChannel tdsChannel, boolean encryption)
            throws Exception {
        // The option table uses five-byte entries: an id byte, a two-byte offset and a two-byte
        // length. Six entries plus the one-byte 255 terminator make 31, the first offset. Each
        // later offset is the previous one plus its length, e.g. 31 + 6 = 37.
        ByteWriter buf = new ByteWriter();

        buf.writeByte(0);
        buf.writeShort(31);
        buf.writeShort(6);

        buf.writeByte(1);
        buf.writeShort(37);
        buf.writeShort(1);

        buf.writeByte(2);
        buf.writeShort(38);
        buf.writeShort(1);

        buf.writeByte(3);
        buf.writeShort(39);
        buf.writeShort(4);

        buf.writeByte(4);
        buf.writeShort(43);
        buf.writeShort(1);

        buf.writeByte(6);
        buf.writeShort(44);
        buf.writeShort(1);

        buf.writeByte(255);

        // The data section follows the table in entry order and totals 6+1+1+4+1+1 = 14 bytes,
        // ending at offset 45.
        buf.writeInt(16);
        buf.writeShort(0);
        buf.writeByte(1);

        buf.writeByte(0);

        buf.writeInt(1);

        buf.writeByte(0);
        buf.writeByte(1);

        TdsDataReader reader =
                tdsChannel.sendPacket(buf.toByteArray(), (short) 18);
        return new TdsResponse(reader);
    }

    private TdsInput buildLogin7Request() throws Exception {
        int OptionFlags1 = -32;
        int OptionFlags2 = 3;
        // The read-only flag is 32 when applicationIntent equals "ReadOnly", ignoring case;
        // otherwise it is 0.
        byte TypeFlags = (byte) (ExceptionFormatter.equalsIgnoreCase("ReadOnly",
                loginOptions.applicationIntent) ? 32 : 0);
        int ClientTimeZone = 16;

        int clientVersion = 100663296;

        byte[] clientIdMac = new byte[6];

        ByteWriter featureData = new ByteWriter();
        // Build features...

        int totalLength;
        int varLen = 0;
        byte fedAuthOptions;

        // In mode 1, the length covers the options byte, the 4-byte token length and the token;
        // e.g. a 100-byte token gives 105. The options byte is 2|1 = 3. Two more entries follow:
        // id 4 with one data byte, and id 5 with length 0.
        if (authMode == 1) {
            fedAuthOptions = (byte) (varLen | 2);
            totalLength =
                    varLen + 5 + accessToken.length;
            fedAuthOptions |= 1;
            featureData.writeByte(2);
            featureData.writeIntLE(totalLength);
            featureData.writeByte(fedAuthOptions);
            featureData.writeIntLE(accessToken.length);
            featureData.writeBytes(accessToken);
            featureData.writeByte(4);
            featureData.writeIntLE(1);
            featureData.writeByte(2);
            featureData.writeByte(5);
            featureData.writeIntLE(0);
        } else if (authMode == 2 || authMode == 3) {
            // For modes 2 and 3, the two data bytes are the options byte (4|1 = 5) and the library
            // byte. Any other mode adds no feature data.
            fedAuthOptions = (byte) (varLen | 4);
            totalLength = varLen + 2;

            fedAuthOptions |= 1;

            featureData.writeByte(2);
            featureData.writeIntLE(totalLength);
            featureData.writeByte(fedAuthOptions);
            featureData.writeByte(fedAuthLibrary);
        }

        long TDSVersion;

        // tdsVersion comes from the prelogin acknowledgement: 11 or more selects 0x74000004, 10
        // selects 0x730B0003, and anything lower, including a missing value, selects 0x72090002.
        if (tdsVersion >= 11) {
            TDSVersion = 0x74000004L;
        } else if (tdsVersion >= 10) {
            TDSVersion = 0x730B0003L;
        } else {
            TDSVersion = 0x72090002L;
        }

        ByteWriter logintemp = new ByteWriter();

        TdsCodec.writeLegacyLogin7Request(
                logintemp,
                TDSVersion,
                loginOptions.maxTdsPacketSize,
                clientVersion,
                (byte) OptionFlags1,
                (byte) OptionFlags2,
                TypeFlags,
                (byte) ClientTimeZone,
                "",
                loginOptions.applicationName,
                loginOptions.server,
                loginOptions.applicationType,
                loginOptions.database,
                clientIdMac,
                featureData.toByteArray());

        byte[] loginPacketFinal = logintemp.toByteArray();

        return channel.sendPacket(loginPacketFinal,
                (short) 16);
    }

    protected TdsInput buildAuthTokenRequest() throws Exception {
        byte[] accesstoken = accessToken;

        ByteWriter featureData = new ByteWriter();
        // Build features...

        featureData.writeIntLE(accesstoken.length + 4);
        featureData.writeIntLE(accesstoken.length);
        featureData.writeBytes(accesstoken);

        return channel.sendPacket(featureData.toByteArray(),
                (short) 8);
    }

    /**
     * Load the access token
     */
    protected void loadAccessToken() throws Exception {
        if (!ExceptionFormatter.isNullOrEmpty(
                tokenStore.getProperty("oauthaccesstoken"))) {
            accessToken =
                    StringCodec.encode(
                            tokenStore.getProperty("oauthaccesstoken"),
                            Charsets.UTF16LE);
        }
    }

}
