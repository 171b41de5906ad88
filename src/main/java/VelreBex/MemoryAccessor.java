package VelreBex;

abstract class MemoryAccessor
{
  public abstract long readLong(byte[] paramArrayOfByte, int paramInt1, int paramInt2);
  
  public abstract void copyToMemory(long paramLong, byte[] paramArrayOfByte, int paramInt1, int paramInt2);
}
