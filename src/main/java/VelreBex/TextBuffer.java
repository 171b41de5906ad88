package VelreBex;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * A value held as bytes, set and read as text (UTF-8) or as bytes.
 */
public class TextBuffer
{
    private byte[] data = AuthBase.defaultBytes;

    public void setText(String value) {
        this.data = value == null ? AuthBase.defaultBytes : value.getBytes(StandardCharsets.UTF_8);
    }

    public void set(String value) {
        setText(value);
    }

    public void append(String value) {
        append(value.getBytes(StandardCharsets.UTF_8), -1);
    }

    /** Appends the first length bytes (all when length is negative). */
    public void append(byte[] value, int length) {
        int n = length < 0 ? value.length : length;
        byte[] joined = java.util.Arrays.copyOf(this.data, this.data.length + n);
        System.arraycopy(value, 0, joined, this.data.length, n);
        this.data = joined;
    }

    public void setBytes(byte[] value, int length) {
        this.data = java.util.Arrays.copyOf(value, length);
    }

    public void replaceWith(TextBuffer other) {
        this.data = other.data;
    }

    /** Whether the text is the given text. */
    public boolean matches(String text) {
        return getText().equals(text);
    }

    public String getText() {
        return new String(this.data, StandardCharsets.UTF_8);
    }

    public void setBytes(byte[] value) {
        this.data = value == null ? AuthBase.defaultBytes : value;
    }

    public byte[] getBytes() {
        return this.data;
    }

    /** Replaces the base64 text held by the bytes it stands for. */
    public void decode() {
        this.data = Base64.getMimeDecoder().decode(this.data);
    }

    public int length() {
        return this.data.length;
    }

    public void clear() {
        this.data = AuthBase.defaultBytes;
    }

    public String get() {
        return getText();
    }

    public void assign(String value) {
        setText(value);
    }

    /** The length of the text in characters. */
    public int getLength() {
        return getText().length();
    }

    /** Appends the first length characters of the value. */
    public void append(String value, int length) {
        setText(getText() + value.substring(0, length));
    }
}
