package VelreBex;

/**
 * Takes the plain data that a secure channel decrypted.
 */
interface DataDispatcher {
    void dispatch(byte[] data, int offset, int length);
}
