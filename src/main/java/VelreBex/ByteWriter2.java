package VelreBex;

/** Writes big-endian ints and bytes into a growing array. */
class ByteWriter2 extends java.io.ByteArrayOutputStream
{
    public void writeInt(int v) {
        write(v >>> 24);
        write(v >>> 16);
        write(v >>> 8);
        write(v);
    }

    public void writeBytes(byte[] b) {
        write(b, 0, b.length);
    }
}
