package VelreBex;

/**
 * A named block of binary data with a compression flag.
 */
public class NamedBlob extends Record {

  private String name = "";

  private byte data[] = new byte[0];

  private boolean compressed = false;

  /**
   * Creates an empty blob.
   */
  public NamedBlob() {}

  /**
   * Constructs a blob with the given name, data and compression flag
   * 
   * @param name - name of the blob
   * @param data - blob data as bytes
   * @param compressed - true if data is compressed, false otherwise
   */
  public NamedBlob(String name, byte[] data, boolean compressed) {
    this.name = name;
    this.data = data;
    this.compressed = compressed;
  }

  public String getName() {
    return name;
  }

  public byte[] getData() {
    return data;
  }

  public boolean isCompressed() {
    return compressed;
  }

  public void setData(byte buffer[]) {
    data = ByteUtil.copyOf(buffer);
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw e;
    }
  }
}
