package VelreBex;

public final class RawBytesToken extends Element {
    public final byte[] bytes;

    public RawBytesToken(byte[] m) {
        super(237);
        this.bytes = m;
    }
}
