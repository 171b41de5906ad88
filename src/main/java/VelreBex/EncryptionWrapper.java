package VelreBex;

/**
 * Decrypts strings through a CryptoEngine and forwards every engine event to an optional
 * ProtocolStreamHandler; with no handler, events are dropped.
 */
public class EncryptionWrapper implements EngineListener
{
    private CryptoEngine engine;
    private ProtocolStreamHandler sink;
    
    public EncryptionWrapper() {
        this(null);
    }
    
    public EncryptionWrapper(final ProtocolStreamHandler sink) {
        this(sink, null);
    }
    
    /**
     * When owner is null, this wrapper is passed to the engine as owner as well as listener.
     */
    public EncryptionWrapper(final ProtocolStreamHandler sink, final Object owner) {
        this.sink = sink;
        try {
            (this.engine = new CryptoEngine(this, (owner == null) ? this : owner)).initializing = true;
            this.engine.setUseHex(false);
            this.engine.setKeyFormat(0);
            this.engine.setInputMessage("");
            this.engine.setInputFile("");
            this.engine.setOutputFile("");
            this.engine.setAlgorithm("3DES");
            this.engine.setIv("");
            this.engine.setCipherMode(0);
            this.engine.setOverwrite(true);
            this.engine.setUseBase64(false);
            this.engine.setKey("");
            this.engine.setKeyPassword("");
            this.engine.setPaddingMode(0);
            this.engine.setKeyFile("");
            this.engine.setOutputMessage("");
            this.engine.setCertificate("");
            this.engine.setCertificateStore("");
            this.engine.setKeySize(0);
            this.engine.setHashAlgorithm("SHA256");
            this.engine.setEncoding(0);
            this.engine.setIterations(3);
            this.engine.setPublicKey("");
            this.engine.setTimeout(60);
        }
        catch (ErrorCodeException ex) {}
        this.engine.initializing = false;
    }
    
    /**
     * ErrorCodeException is rethrown as the unchecked WrappedException, so callers need not
     * declare it.
     */
    public String decrypt(final String s) {
        try {
            return this.engine.decryptString(s);
        }
        catch (ErrorCodeException cause) {
            throw new WrappedException(cause);
        }
    }
    
    /**
     * Each handler below passes its arguments on unchanged when a sink is set, and does nothing
     * otherwise.
     */
    @Override
    public void onSysMessage(final String name, final int code, final String message) {
        if (this.sink != null) {
            this.sink.onSysMessage(name, code, message);
        }
    }
    
    @Override
    public void onReturnStatus(final int status) {
        if (this.sink != null) {
            this.sink.onReturnStatus(status);
        }
    }
    
    @Override
    public void onErrorMessage(final int code, final String message) {
        if (this.sink != null) {
            this.sink.onErrorMessage(code, message);
        }
    }
    
    @Override
    public void onNotice(final String message) {
        if (this.sink != null) {
            this.sink.onNotice(message);
        }
    }
    
    @Override
    public void onCommand(final int code, final String text) {
        if (this.sink != null) {
            this.sink.onCommand(code, text);
        }
    }
    
    @Override
    public void onRpc(final byte[] data, final String name, final String type, final String value, final boolean[] flags) {
        if (this.sink != null) {
            this.sink.onRpc(data, name, type, value, flags);
        }
    }
    
    @Override
    public void onReturnValue(final String value) {
        if (this.sink != null) {
            this.sink.onReturnValue(value);
        }
    }
    
    @Override
    public void onMetadata(final int count) {
        if (this.sink != null) {
            this.sink.onMetadata(count);
        }
    }
    
    @Override
    public void onData(final int index, final long position, final int length, final byte[] data) {
        if (this.sink != null) {
            this.sink.onData(index, position, length, data);
        }
    }
}
