package VelreBex;

import java.io.IOException;
import java.io.InputStream;

/**
 * Presents a BitReader as a byte stream; each read takes the next eight bits.
 */
class BitInputStream extends InputStream
{
    private BitReader source;
    private RefillListener listener;
    
    public BitInputStream(final BitReader source, final RefillListener listener) {
        this.source = source;
        this.listener = listener;
    }
    
    @Override
    public int read() throws IOException {
        // asks for more input once the bit source has run dry
        if (this.source.isExhausted()) {
            this.listener.refill();
        }
        return this.source.readBits(8);
    }
}
