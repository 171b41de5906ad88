package VelreBex;

/** Byte and number helpers (big-endian). */
class ComFunc
{
    /** The low n bytes of the value, most significant first. */
    public static byte[] longToBytes(long value, int n) {
        byte[] out = new byte[n];
        for (int i = n - 1; i >= 0; i--, value >>>= 8) out[i] = (byte) value;
        return out;
    }

    public static long bytesToLong(byte[] data, int offset, int length) {
        long v = 0;
        for (int i = 0; i < length; i++) v = (v << 8) | (data[offset + i] & 0xFF);
        return v;
    }

    public static byte[] intToBytes(int value) {
        return longToBytes(value, 4);
    }

    public static String toHexString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) sb.append(String.format("%02x", b & 0xFF));
        return sb.toString();
    }

    /** The length bytes from offset (an offset and a length, not the range ends of Arrays.copyOfRange). */
    public static byte[] copyOfRange(byte[] data, int offset, int length) {
        return data == null ? null : java.util.Arrays.copyOfRange(data, offset, offset + length);
    }
}
