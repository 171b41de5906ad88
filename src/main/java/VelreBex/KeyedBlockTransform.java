/*
 * Plugs a CipherEngine into BlockCipherBase: the constructor keys the engine and sets the base's
 * ready flags, and transform hands the base's buffer to processBlock.
 */
package VelreBex;

class KeyedBlockTransform extends BlockCipherBase
{
  private CipherEngine cipher = new CipherEngine();
  
  KeyedBlockTransform(byte[] key, byte[] nonce, int transformMode, int padding, long counter, int mode, int rounds) throws CipherException 
  {
    super(nonce, 64, 64, transformMode, padding, 64);
    
    cipher.init(key, nonce, counter, mode, rounds);
    
    keyed = true;
    initialized = true;
    ready = true;
  }
  
  @Override
  protected void transform() throws Exception { cipher.processBlock(buffer); }
}
