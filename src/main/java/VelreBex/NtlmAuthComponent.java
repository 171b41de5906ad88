/*
 * Builds NTLM authentication tokens around an NtlmEngine for a client handshake. Callers set the
 * user and password, call createType1Message and read getType1Message, then pass the server's
 * challenge to setChallenge and call createType3Message before reading getType3Message. The state
 * field is 1 between the two create calls and 0 otherwise, and switching the platform NTLM API is
 * refused while it is 1. Outgoing tokens are encoded and incoming challenges decoded unless
 * EncodeToken or DecodeToken are turned off through getOption.
 */
package VelreBex;

public class NtlmAuthComponent extends AuthBase
{
    private TextBuffer userBuffer;
    private TextBuffer passwordBuffer;
    private TextBuffer type3Buffer;
    private TextBuffer challengeBuffer;
    private TextBuffer type1Buffer;
    private TextBuffer outputBuffer;
    /**
     * 1 after a type 1 message is built, 0 after reset or once the type 3 message is built.
     */
    private int state;
    private NtlmEngine ntlmEngine;
    private boolean encodeToken;
    private boolean decodeToken;
    private boolean usePlatformApi;
    /**
     * Set only when the value argument is a Handler; otherwise stays null.
     */
    private Handler owner;
    
    public NtlmAuthComponent(final Object value, final Object context) {
        super(context);
        this.userBuffer = new TextBuffer();
        this.passwordBuffer = new TextBuffer();
        this.type3Buffer = new TextBuffer();
        this.challengeBuffer = new TextBuffer();
        this.type1Buffer = new TextBuffer();
        this.outputBuffer = new TextBuffer();
        if (value instanceof Handler) {
            this.owner = (Handler)value;
        }
        this.ntlmEngine = new NtlmEngine(false);
        // reset puts state at 0, so the setUsePlatformNtlmApi call below passes its busy check.
        this.reset();
        this.encodeToken = true;
        this.decodeToken = true;
        this.usePlatformApi = false;
        this.setUsePlatformNtlmApi(this.usePlatformApi);
    }
    
    public void setUser(final String value) {
        this.userBuffer.setText(value);
    }
    
    public void setPassword(final String value) {
        this.passwordBuffer.setText(value);
    }
    
    public void setFlag(final int flag) {
        // Flag 1 turns extended mode off; every other value turns it on.
        if (flag == 1) {
            this.ntlmEngine.setExtendedMode(false);
        }
        else {
            this.ntlmEngine.setExtendedMode(true);
        }
    }
    
    public byte[] getType3Message() {
        if (this.encodeToken) {
            // Both token getters write into the same outputBuffer.
            this.outputBuffer.setBytes(ByteUtil.encode(this.type3Buffer.getBytes(), false));
            return this.outputBuffer.getBytes();
        }
        return this.type3Buffer.getBytes();
    }
    
    public void setChallenge(final byte[] value) {
        this.challengeBuffer.setBytes(value);
        if (this.decodeToken) {
            // Decoding happens on the stored bytes, so createType3Message works from the decoded
            // challenge.
            this.challengeBuffer.decode();
        }
    }
    
    public byte[] getType1Message() {
        if (this.encodeToken) {
            this.outputBuffer.setBytes(ByteUtil.encode(this.type1Buffer.getBytes(), false));
            return this.outputBuffer.getBytes();
        }
        return this.type1Buffer.getBytes();
    }
    
    public void setUsePlatformNtlmApi(final boolean value) {
        // Allowed when no handshake is in progress or when the value does not change; otherwise
        // error 101 is thrown.
        if (this.state == 0 || this.usePlatformApi == value) {
            this.usePlatformApi = value;
            this.ntlmEngine.setUsePlatformApi(this.usePlatformApi);
            return;
        }
        throw new ErrorCodeException(101, "Component is busy.");
    }
    
    public void createType1Message() {
        // No challenge exists yet, so the inherited defaultBytes take its place.
        this.type1Buffer.setBytes(this.ntlmEngine.createMessage("NTLM", this.userBuffer.getText(), "", this.passwordBuffer.getText(), "", NtlmAuthComponent.defaultBytes, null));
        this.state = 1;
    }
    
    public void createType3Message() {
        if (this.challengeBuffer.length() <= 0) {
            throw new ErrorCodeException(103, "ChallengeToken must be specified.");
        }
        // Either a user or a password suffices; both may be empty only when the platform API is in
        // use.
        if (this.userBuffer.length() <= 0 && this.passwordBuffer.length() <= 0 && !this.usePlatformApi) {
            throw new ErrorCodeException(102, "User and password must be specified.");
        }
        this.type3Buffer.setBytes(this.ntlmEngine.createMessage("NTLM", this.userBuffer.getText(), "", this.passwordBuffer.getText(), "", this.challengeBuffer.getBytes(), null));
        // Returning state to 0 ends the handshake and lets setUsePlatformNtlmApi change the mode
        // again.
        this.state = 0;
    }
    
    @Override
    protected String getOption(final PropertyAccessor poc) throws ErrorCodeException {
        if (poc.isNamed("UsePlatformNTLMAPI")) {
            if (poc.isQuery()) {
                return this.usePlatformApi ? "True" : "False";
            }
            this.setUsePlatformNtlmApi(poc.getBoolean());
        }
        else if (poc.isNamed("Workstation")) {
            if (poc.isQuery()) {
                return this.ntlmEngine.getWorkstation();
            }
            this.ntlmEngine.setWorkstation(poc.getString());
        }
        else if (poc.isNamed("EncodeToken")) {
            if (poc.isQuery()) {
                return this.encodeToken ? "True" : "False";
            }
            this.encodeToken = poc.getBoolean();
        }
        else if (poc.isNamed("DecodeToken")) {
            if (poc.isQuery()) {
                return this.decodeToken ? "True" : "False";
            }
            this.decodeToken = poc.getBoolean();
        }
        else {
            if (!poc.isNamed("m_ntlmNoLMResponseNTLMv1")) {
                return super.getOption(poc);
            }
            if (poc.isQuery()) {
                return this.ntlmEngine.isNoLmResponse() ? "True" : "False";
            }
            this.ntlmEngine.setNoLmResponse(poc.getBoolean());
        }
        return "";
    }
    
    private void reset() {
        this.userBuffer.clear();
        this.passwordBuffer.clear();
        this.type1Buffer.clear();
        this.challengeBuffer.clear();
        this.type3Buffer.clear();
        this.outputBuffer.clear();
        this.state = 0;
    }
}
