package VelreBex;

/** Byte array comparison. */
class ByteArrays
{
    public static boolean areEqual(byte[] a, byte[] b) {
        return java.util.Arrays.equals(a, b);
    }
}
