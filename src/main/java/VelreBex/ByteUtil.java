package VelreBex;

import java.util.Base64;

/**
 * Byte helpers.
 */
public class ByteUtil
{
    /** The base64 text of the bytes, as bytes; with urlSafe, in the URL and file name alphabet. */
    public static byte[] encode(byte[] data, boolean urlSafe) {
        return (urlSafe ? Base64.getUrlEncoder() : Base64.getEncoder()).encode(data);
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static byte[] copyOf(byte[] data) {
        return data == null ? null : data.clone();
    }

    /** ISO-8859-1 bytes. */
    public static byte[] toBytes(String s) {
        return s.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    /** The ISO-8859-1 text of the bytes. */
    public static String asString(byte[] data) {
        return new String(data, java.nio.charset.StandardCharsets.ISO_8859_1);
    }
}
