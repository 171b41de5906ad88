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

    public static boolean isEmpty(String s) {
        return isNullOrEmpty(s);
    }

    /** ISO-8859-1 bytes (the gzip header's file name and comment). */
    public static byte[] toBytes(String s) {
        return s.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    public static byte[] toBytesWithEncoding(String s, String encoding) {
        return s.getBytes(java.nio.charset.Charset.forName(encoding));
    }

    /** The bytes from index from up to (not including) index to. */
    public static byte[] copyRange(byte[] data, int from, int to) {
        return java.util.Arrays.copyOfRange(data, from, to);
    }

    /** Header names compare without regard to case. */
    public static boolean namesEqual(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** base64url (RFC 4648 section 5), the alphabet for URLs. */
    public static String encodeBase64(byte[] data) {
        return new String(encode(data, true), java.nio.charset.StandardCharsets.US_ASCII);
    }

    /** The text without the given characters at its ends. */
    public static String trimChars(String s, char[] chars) {
        String set = new String(chars);
        int start = 0, end = s.length();
        while (end > start && set.indexOf(s.charAt(end - 1)) >= 0) end--;
        while (start < end && set.indexOf(s.charAt(start)) >= 0) start++;
        return s.substring(start, end);
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static byte[] copyOf(byte[] data) {
        return data == null ? null : data.clone();
    }

    /** The ISO-8859-1 text of the bytes. */
    public static String asString(byte[] data) {
        return new String(data, java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** The UTF-8 text of length bytes from offset. */
    public static String toText(byte[] data, int offset, int length) {
        return new String(data, offset, length, java.nio.charset.StandardCharsets.UTF_8);
    }

    /** The length bytes from offset. */
    public static byte[] extract(byte[] data, int offset, int length) {
        return java.util.Arrays.copyOfRange(data, offset, offset + length);
    }
}
