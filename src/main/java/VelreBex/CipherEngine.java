package VelreBex;

import org.bouncycastle.crypto.engines.ChaCha7539Engine;
import org.bouncycastle.crypto.engines.ChaChaEngine;
import org.bouncycastle.crypto.engines.Salsa20Engine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * The keystream of ChaCha (mode 0) or Salsa20 (mode 1), from Bouncy Castle: a 12-byte nonce is ChaCha of RFC 7539;
 * rounds gives the rounds (20 when 0); the keystream starts at block counter.
 */
class CipherEngine
{
    private Salsa20Engine engine;
    private final byte[] zeros = new byte[64];

    public void init(byte[] key, byte[] nonce, long counter, int mode, int rounds) throws CipherException {
        int r = rounds == 0 ? 20 : rounds;
        try {
            engine = nonce.length == 12 ? new ChaCha7539Engine() : mode == 0 ? new ChaChaEngine(r) : new Salsa20Engine(r);
            engine.init(true, new ParametersWithIV(new KeyParameter(key), nonce));
            engine.seekTo(counter * 64);
        } catch (RuntimeException e) {
            throw new CipherException("Cannot set up the cipher: " + e.getMessage());
        }
    }

    /** Fills the buffer with the next keystream bytes. */
    public void processBlock(byte[] buffer) {
        engine.processBytes(zeros, 0, buffer.length, buffer, 0);
    }
}
