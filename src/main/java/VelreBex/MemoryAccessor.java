/*
 * Abstract contract: read a long from bytes, copy bytes to an address.
 */
package VelreBex;

abstract class MemoryAccessor
{
  public abstract long readLong(byte[] data, int offset, int length);
  
  public abstract void copyToMemory(long address, byte[] data, int offset, int length);
}
