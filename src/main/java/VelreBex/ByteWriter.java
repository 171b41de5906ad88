package VelreBex;

/**
 * An interface for writing a buffer of bytes.
 */
public interface ByteWriter {
  /**
   * Writes a buffer of bytes.
   * 
   * @param bytes the bytes to write.
   * 
   * @param offset the offset to start writing from.
   * 
   * @param length the number of bytes to write.
   */
  public void write(byte[] bytes, int offset, int length);
}
