/*
 * Wraps a DigestEngine behind a simpler API. Setters, reset and digestString rethrow any
 * NtlmException from the engine as a WrappedException. The constructor builds the engine with this
 * facade as its callback and applies fixed defaults while the engine's initializing flag is set.
 * setAlgorithm turns a case-insensitive name into the numeric id, and engine messages and progress
 * are passed on to the optional listener.
 */
package VelreBex;

public class DigestFacade implements DigestCallback
{
  private DigestEngine engine = null;
  private DigestListener listener = null;
  
  public DigestFacade() { this(null, null); }
  public DigestFacade(DigestListener listener) { this(listener, null); }  
  public DigestFacade(DigestListener listener, Object controller) 
  {    
    this.listener = listener;
    
    try 
    {
      // Without a controller, the facade itself is handed to the engine as both callback and
      // controller.
      this.engine = new DigestEngine(this, controller == null ? this : controller);
      
      // Defaults are applied while the engine is flagged as initializing.
      this.engine.initializing = true;
      this.engine.setOption(false);
      // Id 2 is the id setAlgorithm assigns to "SHA256".
      this.engine.setAlgorithmId(2);      
      this.engine.setFlag(true);
      this.engine.setSource("");
      this.engine.setKey(new byte[0]);    
      this.engine.setIv(new byte[0]);
    }
    catch(NtlmException e) { } 
    
    // This runs after the try block, so the flag is cleared even when a default setter threw and
    // its exception was swallowed.
    this.engine.initializing = false;
  }
  
  public void setAlgorithmId(int algorithmId) { try { this.engine.setAlgorithmId(algorithmId); } catch(NtlmException e) { throw new WrappedException(e); } }
  
  /**
   * Names match case-insensitively, so "sha256" and "SHA256" both select id 2. A null or unlisted
   * name raises an NtlmException, which is rethrown as a WrappedException.
   */
  public void setAlgorithm(String id)
  {
    try
    {
      if(id == null) throw new NtlmException("The Enum string value can't be null.");
      
           if(id.equalsIgnoreCase("SHA1")) setAlgorithmId(0);
      else if(id.equalsIgnoreCase("SHA224")) setAlgorithmId(1);
      else if(id.equalsIgnoreCase("SHA256")) setAlgorithmId(2);
      else if(id.equalsIgnoreCase("SHA384")) setAlgorithmId(3);
      else if(id.equalsIgnoreCase("SHA512")) setAlgorithmId(4);
      else if(id.equalsIgnoreCase("MD2")) setAlgorithmId(5);
      else if(id.equalsIgnoreCase("MD4")) setAlgorithmId(6);
      else if(id.equalsIgnoreCase("MD5")) setAlgorithmId(7);
      else if(id.equalsIgnoreCase("RIPEMD160")) setAlgorithmId(8);
      else if(id.equalsIgnoreCase("MD5SHA1")) setAlgorithmId(9);
      else if(id.equalsIgnoreCase("HMACMD5")) setAlgorithmId(10);
      else if(id.equalsIgnoreCase("HMACSHA1")) setAlgorithmId(11);
      else if(id.equalsIgnoreCase("HMACSHA224")) setAlgorithmId(12);
      else if(id.equalsIgnoreCase("HMACSHA256")) setAlgorithmId(13);
      else if(id.equalsIgnoreCase("HMACSHA384")) setAlgorithmId(14);
      else if(id.equalsIgnoreCase("HMACSHA512")) setAlgorithmId(15);
      else if(id.equalsIgnoreCase("HMACRIPEMD160")) setAlgorithmId(16);
      else if(id.equalsIgnoreCase("SHA3_224")) setAlgorithmId(17);
      else if(id.equalsIgnoreCase("SHA3_256")) setAlgorithmId(18);
      else if(id.equalsIgnoreCase("SHA3_384")) setAlgorithmId(19);
      else if(id.equalsIgnoreCase("SHA3_512")) setAlgorithmId(20);
      else if(id.equalsIgnoreCase("SHA512_224")) setAlgorithmId(21);
      else if(id.equalsIgnoreCase("SHA512_256")) setAlgorithmId(22);
      else throw new NtlmException("The Enum string value '" + id + "' is invalid.");
    }
    catch(NtlmException e) { throw new WrappedException(e); }
  }
  
  public void setFlag(boolean flag) { try { this.engine.setFlag(flag); } catch (NtlmException e) { throw new WrappedException(e); } }
  public byte[] getOutput() { return this.engine.getOutput(); }
  
  /**
   * The array is cloned before it reaches the engine, so later writes to the caller's array can't
   * change the key; null passes through as null.
   */
  public void setKey(byte[] key) { try { this.engine.setKey(key == null ? null : key.clone()); } catch (NtlmException e) { throw new WrappedException(e); } }
  /**
   * Hands the engine the array ComFunc.copyOfRange builds from the offset and length, not a clone
   * of the whole array.
   */
  public void setKeyRange(byte[] key, int keyOffset, int keyLength) { try { this.engine.setKey(ComFunc.copyOfRange(key, keyOffset, keyLength)); } catch (NtlmException e) { throw new WrappedException(e); } }
  
  /**
   * Same cloning rule as setKey: the engine gets a copy of the IV, or null.
   */
  public void setIv(byte[] iv) { try { this.engine.setIv(iv == null ? null : iv.clone()); } catch (NtlmException e) { throw new WrappedException(e); } }
  public void reset() { try { this.engine.reset(); } catch (NtlmException e) { throw new WrappedException(e); } }
  public String digestString(String str) { try { return this.engine.digestString(str); } catch (NtlmException e) { throw new WrappedException(e); } }
  
  @Override
  public void onMessage(int current, String message) 
  { 
    // With no listener supplied, engine messages are dropped.
    if(this.listener != null) this.listener.onMessage(current, message);
  }
  
  @Override
  public void onProgress(long total, int current) 
  { 
    // Progress reports are likewise ignored when no listener is set.
    if(this.listener != null) this.listener.onProgress(total, current);
  }
}
