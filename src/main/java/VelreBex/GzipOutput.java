package VelreBex;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

/**
 * Output stream that writes data in gzip format: a header, the encoded data and a trailer
 * with the CRC and the number of bytes written.
 */
class GzipOutput extends OutputStreamBase {

  /**
   * These are the two gzip identification bytes, 0x1f and 0x8b. 139 does not fit in a signed byte,
   * so the cast stores -117, which has the same bit pattern.
   */
  private static byte[] gzipMagic = {(byte) 31, (byte) (139 & 0xFF)};

  // Number of uncompressed bytes written.
  long totalBytes;
  // Time when the file was last modified in seconds since the Epoch.
  long modTime = 0;

  private String comment = "";
  private String fileName = "";
  private String encoding = "";

  private CrcAccumulator crc = new CrcAccumulator();

  void setModTime(long modTime) {
    // The value arrives in milliseconds and is kept as whole seconds, so 5,500 ms is stored as 5.
    this.modTime = modTime / 1000; // translates the time into Unix format
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  /**
   * Creates a gzip stream that writes to the given stream.
   *
   * @param out The out stream to attach this one to.
   * @param encoding the encoding of the file name and comment in the header
   * @param sink passed on to the underlying {@link EncodingStream}
   */
  GzipOutput(OutputStream out, String encoding, ByteSink sink) {
    target = new EncodingStream(out, sink);
    encoder = new Encoder(target);
    closed = false;
    totalBytes = 0;
    this.encoding = encoding;
  }

  @Override
  protected void writeHeader() throws IOException {
    target.writeBytes(gzipMagic, 0, 2); // Magic
    target.writeByte(8); // Compression method: deflate
    int flag = 0;
    // The flag is bit 16 for a comment and bit 8 for a file name, giving 24 when both are present.
    // The fields written further down must appear in the same order, name first and then comment.
    if (comment.length() > 0) flag = flag | 16;
    if (fileName.length() > 0) flag = flag | 8;
    target.writeByte(flag);

    // A modTime of 0 counts as unset and is replaced by the current time, so a header can never
    // carry a time of 0.
    if (modTime == 0) setModTime(new Date().getTime());

    // The header has room for only 4 bytes of time, so only the low 32 bits of the seconds are
    // written.
    writeInt((int) ((modTime) & 0xffffffffL));

    target.writeByte(0); // extra flags (compression level)
    // In the gzip header, 255 marks the operating system as unknown.
    target.writeByte(255); // OS id

    if (fileName.length() > 0) {
      byte name[];
      if (ByteUtil.isEmpty(encoding)) {
        name = ByteUtil.toBytes(fileName);
      } else {
        name = ByteUtil.toBytesWithEncoding(fileName, encoding);
      }
      target.writeBytes(name, 0, name.length);
      // The field ends at the first zero byte, so a name that encodes to bytes containing 0 is
      // read back cut short.
      target.writeByte(0); // terminate with 0
    }
    if (comment.length() > 0) {
      byte cmt[];
      if (ByteUtil.isEmpty(encoding)) {
        cmt = ByteUtil.toBytes(comment);
      } else {
        cmt = ByteUtil.toBytesWithEncoding(comment, encoding);
      }
      target.writeBytes(cmt, 0, cmt.length);
      target.writeByte(0); // terminate with 0
    }
  }

  @Override
  public void write(byte[] buf, int off, int len) throws IOException {
    // The CRC and the byte count are taken over the uncompressed input, which is what the trailer
    // must report.
    super.write(buf, off, len);
    crc.update(buf, off, len);
    totalBytes += len;
  }

  @Override
  protected void writeTrailer() throws IOException {
    writeInt((int) (crc.getValue() & 0xffffffffL));
    // Only the size modulo 2^32 is stored. For example, 5,000,000,000 bytes is written as
    // 705,032,704.
    writeInt((int) (totalBytes & 0xffffffffL));
  }
}
