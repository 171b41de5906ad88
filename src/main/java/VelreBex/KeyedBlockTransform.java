package VelreBex;

class KeyedBlockTransform extends BlockCipherBase
{
  private CipherEngine cipher = new CipherEngine();
  
  KeyedBlockTransform(byte[] key, byte[] nonceA, int nonceB, int blockLength, long iv, int mode, int increment) throws CipherException 
  {
    super(nonceA, 64, 64, nonceB, blockLength, 64);
    
    cipher.init(key, nonceA, iv, mode, increment);
    
    keyed = true;
    initialized = true;
    ready = true;
  }
  
  @Override
  protected void transform() throws Exception { cipher.processBlock(buffer); }
}
