package VelreBex;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * A TDS input stream. Its callers read it in three vocabularies: the codec's ({@code readUInt16},
 * {@code readInt32BigEndian} ...), the row reader's ({@code readUnsignedShort},
 * {@code readBigEndianInt} ...) and the byte-array reader's ({@code readUInt16LE},
 * {@code readInt32BE} ...). The default methods bridge them: an implementation gives one method of
 * each pair. The row reader's "BigEndian" names are the branch for versions below TDS 7.0.
 */
public interface TdsInput
{
  String readString(int length, Charset charset) throws IOException;

  // end of message: give one of the three
  default boolean hasRemaining() throws IOException { return readBoolean(); }

  default boolean readBoolean() throws IOException { return !atEnd(); }

  default boolean atEnd() throws IOException { return !hasRemaining(); }

  default int available() throws IOException { return 0; }

  default int readUnsignedByte() throws IOException { return readUInt8(); }

  default int readUInt8() throws IOException { return readByte(); }

  default int readByte() throws IOException { return readUInt8(); }

  default int readUInt16() throws IOException { return readUInt16LE(); }

  default int readUInt16LE() throws IOException { return readUnsignedShort(); }

  default int readUnsignedShort() throws IOException { return readUInt16LE(); }

  default int readShort() throws IOException { return (short) readUInt16LE(); }

  default int readInt32() throws IOException { return readInt32LE(); }

  default int readInt32LE() throws IOException { return readInt(); }

  default int readInt() throws IOException { return readInt32LE(); }

  default long readInt64() throws IOException { return readInt64LE(); }

  default long readInt64LE() throws IOException { return readLong(); }

  default long readLong() throws IOException { return readInt64LE(); }

  default float readFloat() throws IOException { return readFloatLE(); }

  default float readFloatLE() throws IOException { return readFloat(); }

  default double readDouble() throws IOException { return readDoubleLE(); }

  default double readDoubleLE() throws IOException { return readDouble(); }

  default int readUInt16BigEndian() throws IOException { return readUInt16BE(); }

  default int readUInt16BE() throws IOException { return readUInt8() << 8 | readUInt8(); }

  default int readInt32BigEndian() throws IOException { return readInt32BE(); }

  default int readInt32BE() throws IOException { return readBigEndianInt(); }

  default int readBigEndianInt() throws IOException { return readInt32BE(); }

  default long readInt64BigEndian() throws IOException { return readInt64BE(); }

  default long readInt64BE() throws IOException { return readBigEndianLong(); }

  default long readBigEndianLong() throws IOException { return readInt64BE(); }

  default float readFloatBigEndian() throws IOException { return readFloatBE(); }

  default float readFloatBE() throws IOException { return readBigEndianFloat(); }

  default float readBigEndianFloat() throws IOException { return readFloatBE(); }

  default double readDoubleBigEndian() throws IOException { return readDoubleBE(); }

  default double readDoubleBE() throws IOException { return readBigEndianDouble(); }

  default double readBigEndianDouble() throws IOException { return readDoubleBE(); }

  /**
   * A new array with the next {@code length} bytes.
   */
  default byte[] readBytes(int length) throws IOException { return readByteArray(length); }

  default byte[] readByteArray(int length) throws IOException { return readBytes(length); }
}
