/*
 * Runs the block-cipher base in stream mode; CipherCore.setup derives the state and key stream
 * from the key, and each block goes through CipherCore.generate.
 */
package VelreBex;

class BlockStreamCipher
  extends BlockCipherBase
{
  private int[] state = new int[16];
  private byte[] keyStream = new byte[16];
  private int offset = 16;
  
  BlockStreamCipher(byte[] key, byte[] initialVector, int mode, int padding, int options)
  {
    super(initialVector, 8, 8, mode, padding, options);
    // setup fills state and keyStream and returns the starting offset, which replaces the default
    // of 16.
    offset = CipherCore.setup(key, state, keyStream);
    initialized = true;
    streamMode = true;
  }
  
  @Override
  protected void processBlock()
    throws Exception
  {
    CipherCore.generate(block, state, keyStream, offset);
  }
}
