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
}
