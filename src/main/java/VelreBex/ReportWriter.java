/*
 * Receives report data as separate typed calls, one per kind of item, and leaves how each item is
 * rendered to the implementation. The interface itself fixes no order between the calls.
 */
package VelreBex;

public abstract interface ReportWriter
{
  public abstract void writeServerInfo(String paramString1, String paramString2, String paramString3, String paramString4);
  
  public abstract void writeStatus(int paramInt);
  
  public abstract void writeErrorMessage(int paramInt, String paramString);
  
  public abstract void writeFlags(int paramInt1, int paramInt2, boolean[] paramArrayOfBoolean);
  
  public abstract void writeName(String paramString1, String paramString2);
  
  public abstract void writeLevelMessage(int paramInt, String paramString1, String paramString2);
  
  public abstract void writeHost(String paramString1, String paramString2);
  
  public abstract void writeLogin(String paramString1, String paramString2);
  
  /**
   * Takes eleven positional arguments, so callers and implementations must agree on the same
   * order.
   */
  public abstract void writeSessionDetails(String paramString1, String paramString2, String paramString3, long paramLong, String paramString4, String paramString5, String paramString6, String paramString7, String paramString8, boolean paramBoolean1, boolean paramBoolean2);
  
  public abstract void writeRowDetails(int paramInt, String paramString1, String paramString2, long paramLong1, String paramString3, String paramString4, String paramString5);
  
  public abstract void writeCounters(int paramInt1, long paramLong1, long paramLong2, int paramInt2);
  
  /**
   * Pairs raw bytes with three strings and a flag array, which implementations handle together.
   */
  public abstract void writeBinary(byte[] paramArrayOfByte, String paramString1, String paramString2, String paramString3, boolean[] paramArrayOfBoolean);
  
  public abstract void writeTitle(String paramString);
  
  public abstract void writeCount(int paramInt);
  
  /**
   * Carries a byte array with a long and two ints, and leaves it to implementations how these
   * relate.
   */
  public abstract void writeBlob(int paramInt1, long paramLong, int paramInt2, byte[] paramArrayOfByte);
}
