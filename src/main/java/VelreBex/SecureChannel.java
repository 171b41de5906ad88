package VelreBex;

public interface SecureChannel extends SecurityFeature {
    void close();

    /** Encrypts application data and sends it. */
    void send(byte[] data, int offset, int length);

    /** Takes encrypted bytes that arrived. */
    void feedEncrypted(byte[] data, int offset, int length);

    void setDispatcher(DataDispatcher dispatcher);

    /** Takes decrypted application data and hands it to the dispatcher. */
    void receive(byte[] data, int offset, int length);
}
