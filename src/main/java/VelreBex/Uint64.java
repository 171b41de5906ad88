/*
 * Unsigned 64-bit integer kept as a non-negative BigInteger. Each arithmetic method computes on
 * BigInteger and calls mask() to keep the low 64 bits, so results wrap modulo 2^64. It returns a
 * new instance and leaves both operands unchanged; only setBytes and clear modify this object.
 * toBytes and toLong convert back to a fixed 8-byte form.
 */
package VelreBex;

import java.math.BigInteger;

public class Uint64
{
  /**
   * This is 2^64 - 1. ANDing with it keeps the low 64 bits and turns a negative BigInteger into
   * its two's complement, so 0 minus 1 becomes 2^64 - 1.
   */
  public static final BigInteger MASK_64 = new BigInteger("FFFFFFFFFFFFFFFF", 16);
  private BigInteger value = null;
  
  public Uint64() { this.value = BigInteger.ZERO; }
  public Uint64(long _value) { this(ComFunc.longToBytes(_value, 8), 0); }
  public Uint64(byte[] value, int offset) { this(value, offset, 8); }
  public Uint64(byte[] value, int offset, int length)
  {
    byte[] cval = value;
    
    // When offset + length runs past the array, the whole array is read instead of the range.
    if(value.length >= offset + length) 
    {
      cval = new byte[length];
      
      System.arraycopy(value, offset, cval, 0, length);
    }
    
    // Signum 1 reads the bytes as an unsigned big-endian magnitude, so a leading 0xFF byte does
    // not make the value negative.
    this.value = new BigInteger(1, cval);
  }
  
  public void setBytes(byte[] value, int offset) { setBytes(value, offset, 8); }
  public void setBytes(byte[] value, int offset, int length)
  {
    byte[] cval = value;
    
    if(value.length >= offset + length) 
    {
      cval = new byte[length];
      
      System.arraycopy(value, offset, cval, 0, length);
    }
    
    this.value = new BigInteger(1, cval);
  }
  
  public byte[] toBytes()
  {
    // toByteArray adds a leading zero byte when the top bit is set. So 2^63 yields 9 bytes and the
    // last 8 are kept, while 1 yields a single byte that is left-padded with zeros.
    byte[] cval = this.value.toByteArray();
    
    if(cval.length < 8) 
    {
      byte[] l_cval = new byte[8];
      
      System.arraycopy(cval, 0, l_cval, 8 - cval.length, cval.length);
      
      cval = l_cval;
    }
    else if(cval.length > 8) 
    {
      byte[] l_cval = new byte[8];
      
      System.arraycopy(cval, cval.length - 8, l_cval, 0, 8);
      
      cval = l_cval;
    }
    
    return cval;
  }
  
  public long toLong() { return ComFunc.bytesToLong(toBytes(), 0, 8); }
  
  public void clear() { this.value = BigInteger.ZERO; }
  
  public Uint64 add(Uint64 uint64)
  {
    Uint64 result = new Uint64();
    
    result.value = this.value.add(uint64.value);
    
    result.mask();
      
    return result;
  }
  
  public Uint64 addInt(int value)
  {
    Uint64 result = new Uint64();
    
    BigInteger int_value = new BigInteger(1, ComFunc.intToBytes(value));
    
    result.value = this.value.add(int_value);
    
    result.mask();
      
    return result;
  }
  
  public Uint64 subtract(Uint64 uint64)
  {
    Uint64 result = new Uint64();
    
    result.value = this.value.subtract(uint64.value);
    
    result.mask();
      
    return result;
  }
  
  public Uint64 subtractInt(int value)
  {
    Uint64 result = new Uint64();
    
    BigInteger int_value = new BigInteger(1, ComFunc.intToBytes(value));
    
    result.value = this.value.subtract(int_value);
    
    result.mask();
      
    return result;
  }
  
  public Uint64 multiply(Uint64 uint64)
  {
    Uint64 result = new Uint64();
    
    result.value = this.value.multiply(uint64.value);
    
    result.mask();
      
    return result;
  }
  
  public Uint64 multiplyInt(int value)
  {
    Uint64 result = new Uint64();
    
    BigInteger int_value = new BigInteger(1, ComFunc.intToBytes(value));
    
    result.value = this.value.multiply(int_value);
    
    result.mask();
      
    return result;
  }
  
  public static Uint64 multiplyOf(int valueA, int valueB)
  {
    Uint64 result = new Uint64();
    
    result.value = new BigInteger(1, ComFunc.intToBytes(valueA)).multiply(new BigInteger(1, ComFunc.intToBytes(valueB)));
    
    result.mask();
      
    return result;
  }
  
  public Uint64 mod(Uint64 uint64)
  {
    Uint64 result = new Uint64();
    
    // BigInteger.mod throws ArithmeticException when the modulus is zero.
    result.value = this.value.mod(uint64.value);
    
    result.mask();
      
    return result;
  }
  
  public Uint64 shiftRight(int n)
  {
    Uint64 result = new Uint64();
    
    // The value is never negative, so this acts as a logical shift with zero fill.
    result.value = this.value.shiftRight(n);
    
    result.mask();
      
    return result;
  }
  
  public Uint64 and(Uint64 uint64)
  {
    Uint64 result = new Uint64();
    
    result.value = this.value.and(uint64.value);
    
    result.mask();
      
    return result;
  }
  
  public Uint64 xor(Uint64 uint64)
  {
    Uint64 result = new Uint64();
    
    result.value = this.value.xor(uint64.value);
    
    result.mask();
      
    return result;
  }
  
  private void mask() { this.value = this.value.and(MASK_64); }
  
  /**
   * Both values are non-negative, so this orders them as unsigned numbers.
   */
  public int compareTo(Uint64 uint64) { return this.value.compareTo(uint64.value); }
  
  @Override
  public String toString() { return ComFunc.toHexString(this.value.toByteArray()); }
}
