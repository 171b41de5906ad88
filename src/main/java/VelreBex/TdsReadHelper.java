package VelreBex;

/**
 * Row-reading helpers of the codec.
 */
public class TdsReadHelper
{
  /**
   * The length of the text pointer before a TEXT, NTEXT or IMAGE value; 0 means NULL.
   */
  public static int readPrefixLength(TdsDataReader reader) throws java.io.IOException
  {
    return reader.readByte();
  }
}
