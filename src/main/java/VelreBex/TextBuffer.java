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

    public void set(String value) {
        setText(value);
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
