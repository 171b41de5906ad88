package VelreBex;

import java.io.ByteArrayOutputStream;

/**
 * Encodes bytes as text. Mode 3 is URL encoding: letters, digits and "-_.*" stay, every other byte becomes %XX
 * (a space too). The option is kept.
 */
public class TextEncoder
{
    private byte[] input = new byte[0];
    private int mode;
    private int option;

    public TextEncoder(Object owner, Object context) {
    }

    public void setInput(byte[] input) { this.input = input; }
    public void setMode(int mode) { this.mode = mode; }
    public void setOption(int option) { this.option = option; }

    public byte[] encode() throws ErrorCodeException {
        if (mode != 3) throw new ErrorCodeException(101, "Unsupported encoding mode: " + mode + ".");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte b : input) {
            int c = b & 0xFF;
            if (c < 128 && (Character.isLetterOrDigit(c) || "-_.*".indexOf(c) >= 0)) {
                out.write(c);
            } else {
                out.write(37);
                out.write(Character.toUpperCase(Character.forDigit(c >> 4, 16)));
                out.write(Character.toUpperCase(Character.forDigit(c & 15, 16)));
            }
        }
        return out.toByteArray();
    }
}
