/*
 * Decodes fixed-width integers, floats, byte arrays and strings from a byte source, in little- or
 * big-endian order. Subclasses supply the raw reads and atEnd. Each typed read here pulls exactly
 * the bytes it needs through readScratch, then assembles them with shifts and masks. A shared
 * 128-byte scratch array serves reads up to that size, so its contents hold only until the next
 * read. The static helpers do the same decoding on an array already in memory, at a given offset,
 * and the get and read aliases near the end forward to them under other names.
 */
package VelreBex;

import java.io.IOException;
import java.nio.charset.Charset;

public abstract class BinaryReader implements TdsInput {

    /**
     * Largest read served from the shared scratch array; longer reads get a fresh array from
     * readByteArray.
     */
    private final int scratchSize = 128;
    /**
     * Reused by every small read; only its first len bytes from the latest readScratch call are
     * meaningful.
     */
    private byte[] scratch = new byte[scratchSize];
    protected BinaryReader() {
    }

    public abstract int read() throws IOException;

    @Override
    public abstract boolean atEnd() throws IOException;

    /**
     * Always fills whereTo from index 0 and returns whatever count the abstract three-argument
     * read reports.
     */
    public int readInto(byte[] whereTo, int len) throws IOException {
        return read(whereTo, 0, len);
    }

    public abstract int read(byte[] whereTo, int start, int len) throws IOException;

    @Override
    public int readUInt8() throws IOException {
        byte[] buf = readScratch(1);
        // Masking with 0xFF turns the signed Java byte into 0..255, so byte -1 gives 255.
        return buf[0] & 0xFF;
    }

    @Override
    public int readUInt16LE() throws IOException {
        byte[] buf = readScratch(2);
        // The second byte is the high one, so bytes 0x34, 0x12 give 0x1234. Each mask drops the
        // sign bits a negative byte gains when widened to int, which keeps the result in 0..65535.
        return (buf[1] << 8 & 0xFF00) | (buf[0] & 0xFF);
    }

    public int readUInt24LE() throws IOException {
        byte[] buf = readScratch(3);
        // Same scheme over three bytes, giving 0..0xFFFFFF; bytes 0x01, 0x02, 0x03 give 0x030201.
        return (buf[2] << 16 & 0xFF0000) | (buf[1] << 8 & 0xFF00) | (buf[0] & 0xFF);
    }

    @Override
    public int readInt32LE() throws IOException {
        byte[] buf = readScratch(4);
        // The last byte lands in bits 24..31, so the result is signed: bytes FF FF FF FF give -1.
        return (buf[3] << 24 & 0xFF000000) | (buf[2] << 16 & 0xFF0000) | (buf[1] << 8 & 0xFF00) | (buf[0] & 0xFF);
    }

    @Override
    public long readInt64LE() throws IOException {
        byte[] buf = readScratch(8);
        // The high four bytes are widened to long before shifting. The low four are built as an
        // int and masked with 0xFFFFFFFFL so that a set bit 31 is not sign-extended into the upper
        // half.
        return (((long) buf[7] << 56 & 0xFF00000000000000L) | ((long) buf[6] << 48 & 0xFF000000000000L) | ((long) buf[5] << 40 & 0xFF0000000000L) | ((long) buf[4] << 32 & 0xFF00000000L)
                | (((buf[3] << 24 & 0xFF000000) | (buf[2] << 16 & 0xFF0000) | (buf[1] << 8 & 0xFF00) | (buf[0] & 0xFF)) & 0xFFFFFFFFL));
    }

    @Override
    public float readFloatLE() throws IOException {
        byte[] buf = readScratch(4);
        // The four bytes become the IEEE 754 bit pattern that Float.intBitsToFloat turns into the
        // value.
        return floatFromLE(buf, 0);
    }

    @Override
    public double readDoubleLE() throws IOException {
        byte[] buf = readScratch(8);
        return doubleFromLE(buf, 0);
    }

    @Override
    public int readUInt16BE() throws IOException {
        byte[] buf = readScratch(2);
        // Mirror of readUInt16LE: the first byte is the high one, so 0x12, 0x34 give 0x1234.
        return (buf[0] << 8 & 0xFF00) | (buf[1] & 0xFF);
    }

    @Override
    public int readInt32BE() throws IOException {
        byte[] buf = readScratch(4);
        // The first byte goes to bits 24..31; as in readInt32LE, the result is signed.
        return (buf[0] << 24 & 0xFF000000) | (buf[1] << 16 & 0xFF0000) | (buf[2] << 8 & 0xFF00) | (buf[3] & 0xFF);
    }

    @Override
    public long readInt64BE() throws IOException {
        byte[] buf = readScratch(8);
        // Same split as readInt64LE with the byte order reversed: buf[0] goes to bits 56..63.
        return (((long) buf[0] << 56 & 0xFF00000000000000L) | ((long) buf[1] << 48 & 0xFF000000000000L) | ((long) buf[2] << 40 & 0xFF0000000000L) | ((long) buf[3] << 32 & 0xFF00000000L)
                | (((buf[4] << 24 & 0xFF000000) | (buf[5] << 16 & 0xFF0000) | (buf[6] << 8 & 0xFF00) | (buf[7] & 0xFF)) & 0xFFFFFFFFL));
    }

    @Override
    public float readFloatBE() throws IOException {
        byte[] buf = readScratch(4);
        return floatFromBE(buf, 0);
    }

    @Override
    public double readDoubleBE() throws IOException {
        byte[] buf = readScratch(8);
        return doubleFromBE(buf, 0);
    }

    @Override
    public byte[] readByteArray(int length) throws IOException {
        // A new array of exactly length bytes, separate from the scratch array, so it stays valid
        // after later reads.
        byte[] buf = new byte[length];
        readInto(buf, length);
        return buf;
    }

    @Override
    public String readString(int cnt, Charset cs) throws IOException {
        // Up to 128 bytes come back in the shared scratch array; decodeString builds the String
        // from them before any later read can overwrite them.
        byte[] buf = readScratch(cnt);
        return decodeString(buf, 0, cnt, cs);
    }

    static public float floatFromLE(byte[] buf) throws IOException {
        return floatFromLE(buf, 0);
    }

    static public float floatFromLE(byte[] buf, int start) throws IOException {
        // Same byte layout as int32LEAt, passed through Float.intBitsToFloat; reads buf[start] to
        // buf[start+3].
        return Float.intBitsToFloat((buf[3 + start] << 24 & 0xFF000000) | (buf[2 + start] << 16 & 0xFF0000) | (buf[1 + start] << 8 & 0xFF00) | (buf[0 + start] & 0xFF));
    }

    static public float floatFromBE(byte[] buf) throws IOException {
        return floatFromBE(buf, 0);
    }

    static public float floatFromBE(byte[] buf, int start) throws IOException {
        // Same layout as int32BEAt, passed through Float.intBitsToFloat.
        return Float.intBitsToFloat((buf[0 + start] << 24 & 0xFF000000) | (buf[1 + start] << 16 & 0xFF0000) | (buf[2 + start] << 8 & 0xFF00) | (buf[3 + start] & 0xFF));
    }

    static public double doubleFromLE(byte[] buf) throws IOException {
        return doubleFromLE(buf, 0);
    }

    static public double doubleFromLE(byte[] buf, int start) throws IOException {
        // Same layout as int64LEAt, turned into a double by Double.longBitsToDouble; reads eight
        // bytes from start.
        return Double.longBitsToDouble(((long) buf[7 + start] << 56 & 0xFF00000000000000L) | ((long) buf[6 + start] << 48 & 0xFF000000000000L) | ((long) buf[5 + start] << 40 & 0xFF0000000000L)
                | ((long) buf[4 + start] << 32 & 0xFF00000000L)
                | (((buf[3 + start] << 24 & 0xFF000000) | (buf[2 + start] << 16 & 0xFF0000) | (buf[1 + start] << 8 & 0xFF00) | (buf[0 + start] & 0xFF)) & 0xFFFFFFFFL));
    }

    static public double doubleFromBE(byte[] buf) throws IOException {
        return doubleFromBE(buf, 0);
    }

    static public double doubleFromBE(byte[] buf, int start) throws IOException {
        return Double.longBitsToDouble(((long) buf[0 + start] << 56 & 0xFF00000000000000L) | ((long) buf[1 + start] << 48 & 0xFF000000000000L) | ((long) buf[2 + start] << 40 & 0xFF0000000000L)
                | ((long) buf[3 + start] << 32 & 0xFF00000000L)
                | (((buf[4 + start] << 24 & 0xFF000000) | (buf[5 + start] << 16 & 0xFF0000) | (buf[6 + start] << 8 & 0xFF00) | (buf[7 + start] & 0xFF)) & 0xFFFFFFFFL));
    }

    static public int uint8At(byte[] buf, int start) throws IOException {
        return buf[0 + start] & 0xFF;
    }

    static public int uint16LEAt(byte[] buf, int start) throws IOException {
        return (buf[1 + start] << 8 & 0xFF00) | (buf[0 + start] & 0xFF);
    }

    /**
     * Three bytes from start, low byte first, giving 0..0xFFFFFF with no sign applied.
     */
    static public int uint24LEAt(byte[] buf, int start) throws IOException {
        return (buf[2 + start] << 16 & 0xFF0000) | (buf[1 + start] << 8 & 0xFF00) | (buf[0 + start] & 0xFF);
    }

    static public int int32LEAt(byte[] buf, int start) throws IOException {
        return (buf[3 + start] << 24 & 0xFF000000) | (buf[2 + start] << 16 & 0xFF0000) | (buf[1 + start] << 8 & 0xFF00) | (buf[0 + start] & 0xFF);
    }

    static public long int64LEAt(byte[] buf, int start) throws IOException {
        return (((long) buf[7 + start] << 56 & 0xFF00000000000000L) | ((long) buf[6 + start] << 48 & 0xFF000000000000L) | ((long) buf[5 + start] << 40 & 0xFF0000000000L) | ((long) buf[4 + start] << 32 & 0xFF00000000L)
                | (((buf[3 + start] << 24 & 0xFF000000) | (buf[2 + start] << 16 & 0xFF0000) | (buf[1 + start] << 8 & 0xFF00) | (buf[0 + start] & 0xFF)) & 0xFFFFFFFFL));
    }

    static public int uint16BEAt(byte[] buf, int start) throws IOException {
        return (buf[0 + start] << 8 & 0xFF00) | (buf[1 + start] & 0xFF);
    }

    static public int uint24BEAt(byte[] buf, int start) throws IOException {
        // Three bytes from start, high byte first: 0x01, 0x02, 0x03 give 0x010203.
        return (buf[0 + start] << 16 & 0xFF0000) | (buf[1 + start] << 8 & 0xFF00) | (buf[2 + start] & 0xFF);
    }

    static public int int32BEAt(byte[] buf, int start) throws IOException {
        return (buf[0 + start] << 24 & 0xFF000000) | (buf[1 + start] << 16 & 0xFF0000) | (buf[2 + start] << 8 & 0xFF00) | (buf[3 + start] & 0xFF);
    }

    static public long int64BEAt(byte[] buf, int start) throws IOException {
        return (((long) buf[0 + start] << 56 & 0xFF00000000000000L) | ((long) buf[1 + start] << 48 & 0xFF000000000000L) | ((long) buf[2 + start] << 40 & 0xFF0000000000L) | ((long) buf[3 + start] << 32 & 0xFF00000000L)
                | (((buf[4 + start] << 24 & 0xFF000000) | (buf[5 + start] << 16 & 0xFF0000) | (buf[6 + start] << 8 & 0xFF00) | (buf[7 + start] & 0xFF)) & 0xFFFFFFFFL));
    }

    /**
     * A null buf yields null instead of an exception. Any failure of the String constructor, such
     * as a range outside the array, is rethrown as an IOException with a null message and the
     * original as its cause.
     */
    static public String decodeString(byte[] buf, int start, int cnt, Charset cs) throws IOException {
        String s = null;

        if (buf != null) {
            try {
                s = new String(buf, start, cnt, cs);
            } catch (Exception ex) {
                throw new IOException(null, ex);
            }
        }
        return s;
    }

    /**
     * Returns a new array holding src from srcPos to its end, in reverse: src {1,2,3,4} with
     * srcPos 1 gives {4,3,2}. A srcPos equal to src.length gives an empty array.
     */
    public static byte[] reverse(byte[] src, int srcPos) {
        int resLen = src.length - srcPos;
        byte[] result = new byte[resLen];
        for (int i = 0; i < resLen; i++)
            result[i] = src[resLen - i - 1 + srcPos];
        return result;
    }

    /**
     * Assembles size bytes, lowest first: byte i is shifted left by 8*i, so {0x01,0x02,0x03} with
     * size 3 gives 0x030201. Each byte is masked with 0xFFL so no sign bits spill over, and size 0
     * returns 0.
     */
    static public long varLongLE(byte[] buf, int start, int size) throws IOException {
        long n = 0;
        int i = 0;
        while (size-- > 0) {
            n |= ((buf[start + i] & 0xFFL) << (8 * i++));
        }
        return n;
    }

    /**
     * Big-endian counterpart: each step shifts the total left by one byte and ORs in the next, so
     * {0x01,0x02} with size 2 gives 0x0102. The do-while takes the first byte before it tests
     * size, so at least one byte is read.
     */
    static public long varLongBE(byte[] buf, int start, int size) throws IOException {
        long n = 0;
        int i = 0;
        do {
            n <<= 8;
            n |= (buf[start + i++] & 0xFF);
        } while (--size > 0);
        return n;
    }

    /**
     * Same decoding as int64LEAt.
     */
    static public long longFromLE(byte[] buf, int start) throws IOException {
        return (((long) buf[start + 7] << 56 & 0xFF00000000000000L) | ((long) buf[start + 6] << 48 & 0xFF000000000000L) | ((long) buf[start + 5] << 40 & 0xFF0000000000L) | ((long) buf[start + 4] << 32 & 0xFF00000000L)
                | (((buf[start + 3] << 24 & 0xFF000000) | (buf[start + 2] << 16 & 0xFF0000) | (buf[start + 1] << 8 & 0xFF00) | (buf[start + 0] & 0xFF)) & 0xFFFFFFFFL));
    }

    // small reads reuse the scratch buffer
    protected byte[] readScratch(int len) throws IOException {
        // The returned scratch array is shared: its first len bytes hold only until the next call,
        // and every caller here decodes them before reading again. Past 128 bytes, a fresh array
        // is returned instead.
        if (len <= scratchSize) {
            readInto(scratch, len);
            return scratch;
        }
        return readByteArray(len);
    }

    // the names other files call the helpers by
    static public int getInt(byte[] buf, int start) throws IOException { return int32LEAt(buf, start); }

    static public long getInt64(byte[] buf, int start) throws IOException { return int64LEAt(buf, start); }

    static public long getLong(byte[] buf, int start) throws IOException { return int64LEAt(buf, start); }

    /**
     * Reads size bytes, low byte first, through varLongLE; the two-argument getLong always reads
     * eight.
     */
    static public long getLong(byte[] buf, int start, int size) throws IOException { return varLongLE(buf, start, size); }

    /**
     * The cast to short makes this signed, unlike getUnsignedShort: bytes FF FF give -1 here and
     * 65535 there.
     */
    static public int getShort(byte[] buf, int start) throws IOException { return (short) uint16LEAt(buf, start); }

    static public int readShort(byte[] buf, int start) throws IOException { return getShort(buf, start); }

    static public int getUnsignedShort(byte[] buf, int start) throws IOException { return uint16LEAt(buf, start); }

    static public int readUInt16(byte[] buf, int start) throws IOException { return uint16LEAt(buf, start); }

    static public float getFloat(byte[] buf) throws IOException { return floatFromLE(buf, 0); }

    static public float getFloat(byte[] buf, int start) throws IOException { return floatFromLE(buf, start); }

    static public double getDouble(byte[] buf) throws IOException { return doubleFromLE(buf, 0); }

    static public double getDouble(byte[] buf, int start) throws IOException { return doubleFromLE(buf, start); }

    static public int getIntBE(byte[] buf, int start) throws IOException { return int32BEAt(buf, start); }

    static public int getIntBigEndian(byte[] buf, int start) throws IOException { return int32BEAt(buf, start); }

    static public long getLongBE(byte[] buf, int start) throws IOException { return int64BEAt(buf, start); }

    /**
     * Reads eight bytes big-endian, the same as getLongBE, while getLong reads them little-endian.
     */
    static public long readLong(byte[] buf, int start) throws IOException { return int64BEAt(buf, start); }

    static public long getLongBigEndian(byte[] buf, int start, int size) throws IOException { return varLongBE(buf, start, size); }

    /**
     * Signed like getShort, but the first byte is the high one.
     */
    static public int getShortBigEndian(byte[] buf, int start) throws IOException { return (short) uint16BEAt(buf, start); }

    static public float getFloatBE(byte[] buf, int start) throws IOException { return floatFromBE(buf, start); }

    static public float getFloatBigEndian(byte[] buf) throws IOException { return floatFromBE(buf, 0); }

    static public double getDoubleBE(byte[] buf, int start) throws IOException { return doubleFromBE(buf, start); }

    static public double getDoubleBigEndian(byte[] buf) throws IOException { return doubleFromBE(buf, 0); }

    static public String getString(byte[] buf, int start, int cnt, Charset cs) throws IOException { return decodeString(buf, start, cnt, cs); }

    public static byte[] reverseBytes(byte[] src, int srcPos) { return reverse(src, srcPos); }
}
