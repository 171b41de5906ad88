/*
 * Element tagged with code 237 that carries a byte array as given.
 */
package VelreBex;

public final class RawBytesToken extends Element {
    public final byte[] bytes;

    public RawBytesToken(byte[] bytes) {
        super(237);
        this.bytes = bytes;
    }
}
