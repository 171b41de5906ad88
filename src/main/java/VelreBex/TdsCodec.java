/*
 * Encodes and decodes the messages of a database client wire protocol. It splits a raw packet into
 * its 8-byte header and payload, builds login requests, and writes DONE tokens, type descriptors,
 * column metadata and parameter values. It also parses a server's token stream back into token
 * objects. Many methods take the negotiated protocol version as a long and change field widths or
 * byte order at thresholds such as 112 and 33556850, so one session must pass the same version to
 * every call. Readers consume a TdsInput strictly in sequence, so each reader must be called
 * exactly when its field or token is next in the stream. Column encryption keys are read into a
 * caller-owned list of CekEntry objects, decrypted with a certificate found by thumbprint and a
 * lazily created static OaepCipher; most failures come back wrapped in TdsException,
 * RemoteException or ProtocolException.
 */
package VelreBex;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TdsCodec {
  /**
   * Two 0xFF bytes. encodeParamValue copies them as the null marker for types 173, 175 and 239,
   * and for 165, 167 and 231 when those are not in plp mode.
   */
  public static final byte[] nullLen2 = { -1, -1 };
  
  /**
   * Four 0xFF bytes, copied by encodeParamValue as the null marker for type 34.
   */
  public static final byte[] nullLen4 = { -1, -1, -1, -1 };
  
  /**
   * Eight 0xFF bytes, the null marker for types 165, 167 and 231 when the version is at least
   * 33556850 and the length is exactly 65535, the case the code calls plp.
   */
  public static final byte[] nullLen8 = { -1, -1, -1, -1, -1, -1, -1, -1 };
  
  /**
   * Holds the same two 0xFF bytes as nullLen2.
   */
  public static final byte[] nullLen2Alt = { -1, -1 };
  
  // Value lengths by fractional-second scale (0..7).
  public static final byte[] timeScaleLengths = new byte[] { 3, 3, 3, 4, 4, 5, 5, 5 };
  
  /**
   * Indexed by scale 0..7 like timeScaleLengths, with each entry 3 bytes longer to hold the date
   * that follows the time. For example, scale 7 gives 5 + 3 = 8. valueLengthForScale returns these
   * for type 42.
   */
  public static final byte[] datetime2Lengths = new byte[] { 6, 6, 6, 7, 7, 8, 8, 8 };
  
  /**
   * Per-scale lengths for type 43, always two more than the datetime2Lengths entry at the same
   * scale; for example, scale 3 gives 9.
   */
  public static final byte[] datetimeOffsetLengths = new byte[] { 8, 8, 8, 9, 9, 10, 10, 10 };
  
  /**
   * Shared by every call. decryptCekValue creates and configures it on first use, and because that
   * method is synchronized, two threads cannot interleave the certificate, input, decrypt and
   * output steps on this one instance.
   */
  private static OaepCipher oaepCipher;
  
  /**
   * Reads the header fields in wire order: type, status, big-endian length, big-endian spid,
   * packet id and window. The declared length includes the 8 header bytes, so the payload is
   * length - 8 bytes. For example, header bytes 04 01 00 1A 00 00 01 00 give length 26 and an
   * 18-byte payload.
   */
  public static Packet parsePacket(byte[] data) throws TdsException {
    ByteReader reader = new ByteReader(data);
    try {
      short type = (short)reader.readUnsignedByte();
      short status = (short)reader.readUnsignedByte();
      int length = reader.readUInt16BigEndian();
      int spid = reader.readUInt16BigEndian();
      short packetId = (short)reader.readUnsignedByte();
      byte window = (byte)reader.readUnsignedByte();
      // The declared length is checked against the whole array. Returning null here means no
      // packet is built, while any bytes past length in a longer array are left unread.
      if (length > data.length)
        return null; 
      PacketHeader packetHeader = new PacketHeader();
      packetHeader.type = type;
      packetHeader.status = status;
      packetHeader.length = length;
      packetHeader.spid = spid;
      packetHeader.packetId = packetId;
      packetHeader.window = window;
      Packet packet = new Packet(packetHeader);
      packet.payload = reader.readBytes(length - 8);
      return packet;
    } catch (Exception exception) {
      // Any read failure, including a short buffer, is reported as a TdsException with code 1.
      throw new TdsException(1, ChannelException.describe(exception));
    } 
  }
  
  /**
   * Writes a 4-byte value, a 2-byte value and then the raw payload. Both prefix numbers come from
   * the caller and are not derived from payload.length.
   */
  public static void writeSizedPayload(PacketWriter writer, long value, int shortValue, byte[] payload) throws RemoteException {
    try {
      ValueWriter.writeUInt32(writer, value);
      ValueWriter.writeUInt16(writer, shortValue);
      ValueWriter.writeBytes(writer, payload);
    } catch (Exception exception) {
      throw new RemoteException("", ChannelException.describe(exception));
    } 
  }
  
  /**
   * Builds the login message in two buffers. The header buffer gets the fixed fields and an
   * offset/length pair per variable field, and the data buffer gets the UTF-16LE strings in the
   * same order. Offsets count from the start of the whole message, including its 4-byte total
   * length, while the length halves count characters. For example, with dataOffset 94, host "pc"
   * gets pair (94, 2), user "sa" gets (98, 2), a one-character password gets (102, 1), and the
   * application name starts at 104.
   */
  public static void writeLogin7Request(PacketWriter writer, long tdsVersion, long packetSize, long clientVersion, long clientPid, long connectionId, byte optionFlags1, byte optionFlags2, byte typeFlags, byte[] featureExtension, long clientTimeZone, byte[] clientLcid, String hostName, String userName, String password, String appName, String serverName, String libraryName, String language, String database, byte[] clientId, byte[] sspi) throws RemoteException {
    try {
      int lengthSize = 4;
      // 32 equals the 28 bytes of fixed fields written next plus a 4-byte clientLcid. A clientLcid
      // of any other length would shift every offset computed from this number.
      int fixedSize = 32;
      ByteArrayBuilder header = new ByteArrayBuilder();
      // The version goes through the big-endian writer, unlike the ValueWriter fields that follow
      // it.
      header.writeInt32BigEndian((int)tdsVersion);
      ValueWriter.writeUInt32(header, packetSize);
      ValueWriter.writeUInt32(header, clientVersion);
      ValueWriter.writeUInt32(header, clientPid);
      ValueWriter.writeUInt32(header, connectionId);
      ValueWriter.writeByte(header, optionFlags1);
      ValueWriter.writeByte(header, optionFlags2);
      ValueWriter.writeByte(header, typeFlags);
      // The fourth flag byte is 16 only when a featureExtension block is supplied; otherwise it is
      // 0.
      ValueWriter.writeByte(header, featureExtension == null ? (byte) 0 : (byte) 16);
      ValueWriter.writeInt32(header, 0);
      ValueWriter.writeBytes(header, clientLcid);
      byte[] hostNameBytes = ByteConverter.toBytes(hostName, Charsets.UTF16LE);
      byte[] userNameBytes = ByteConverter.toBytes(userName, Charsets.UTF16LE);
      byte[] passwordBytes = null;
      String encodedPassword = null;
      // With sspi present, no password is scrambled, and the user and password pairs below are
      // written with length 0 and no data.
      if (sspi == null) {
        encodedPassword = scramblePassword(password);
        passwordBytes = ByteConverter.toBytes(encodedPassword, Charsets.UTF16LE);
      } 
      byte[] appNameBytes = ByteConverter.toBytes(appName, Charsets.UTF16LE);
      byte[] serverNameBytes = ByteConverter.toBytes(serverName, Charsets.UTF16LE);
      byte[] libraryNameBytes = ByteConverter.toBytes(libraryName, Charsets.UTF16LE);
      byte[] languageBytes = ByteConverter.toBytes(language, Charsets.UTF16LE);
      byte[] databaseBytes = ByteConverter.toBytes(database, Charsets.UTF16LE);
      // 50 bytes is nine offset/length pairs (36 bytes), a 6-byte clientId and two more pairs (8
      // bytes). Versions from 33556850 add one more pair and a 4-byte zero, which gives 58. This
      // assumes clientId is exactly 6 bytes long.
      int dataOffset = lengthSize + fixedSize + (tdsVersion >= 33556850L ? 58 : 50);
      int startOffset = dataOffset;
      // offset of the feature extension block, which follows all variable data
      int featureOffset;
      if (sspi == null) {
        // The extra 4 counts the feature-offset DWORD that is stored among the variable data. With
        // sspi, the user and password bytes are left out and sspi.length is added. The sum is
        // computed even when no feature block follows; it is then never written.
        featureOffset = startOffset + (hostNameBytes.length + userNameBytes.length + passwordBytes.length + appNameBytes.length + serverNameBytes.length + 4 + libraryNameBytes.length + languageBytes.length + databaseBytes.length);
      } else {
        featureOffset = startOffset + (hostNameBytes.length + appNameBytes.length + serverNameBytes.length + 4 + libraryNameBytes.length + languageBytes.length + databaseBytes.length + sspi.length);
      } 
      ByteArrayBuilder data = new ByteArrayBuilder();
      data.write(hostNameBytes);
      // Each pair must be written in the same order as its bytes are appended to data, because
      // offset is advanced by byte counts as the two buffers grow side by side.
      ValueWriter.writeUInt16(header, dataOffset);
      // The length half is String.length(), so a two-character name is recorded as 2 while the
      // offset moves by 4 bytes.
      ValueWriter.writeUInt16(header, hostName.length());
      int offset = dataOffset + hostNameBytes.length;
      if (sspi == null) {
        data.write(userNameBytes);
        ValueWriter.writeUInt16(header, offset);
        ValueWriter.writeUInt16(header, userName.length());
        offset += userNameBytes.length;
      } else {
        // Under SSPI, both the user and password pairs point at the current offset with length 0,
        // and offset does not move.
        ValueWriter.writeUInt16(header, offset);
        ValueWriter.writeUInt16(header, 0);
      } 
      if (sspi == null) {
        data.write(passwordBytes);
        ValueWriter.writeUInt16(header, offset);
        ValueWriter.writeUInt16(header, encodedPassword.length());
        offset += passwordBytes.length;
      } else {
        ValueWriter.writeUInt16(header, offset);
        ValueWriter.writeUInt16(header, 0);
      } 
      data.write(appNameBytes);
      ValueWriter.writeUInt16(header, offset);
      ValueWriter.writeUInt16(header, appName.length());
      offset += appNameBytes.length;
      data.write(serverNameBytes);
      ValueWriter.writeUInt16(header, offset);
      ValueWriter.writeUInt16(header, serverName.length());
      offset += serverNameBytes.length;
      if (featureExtension == null) {
        ValueWriter.writeUInt16(header, 0);
        ValueWriter.writeUInt16(header, 0);
      } else {
        // The data area receives a DWORD that holds featureOffset, and the header pair points at
        // that DWORD with length 4. Here the length counts bytes rather than characters.
        ValueWriter.writeUInt32(data, featureOffset);
        ValueWriter.writeUInt16(header, offset);
        ValueWriter.writeUInt16(header, 4);
        offset += 4;
      } 
      data.write(libraryNameBytes);
      ValueWriter.writeUInt16(header, offset);
      ValueWriter.writeUInt16(header, libraryName.length());
      offset += libraryNameBytes.length;
      data.write(languageBytes);
      ValueWriter.writeUInt16(header, offset);
      ValueWriter.writeUInt16(header, language.length());
      offset += languageBytes.length;
      data.write(databaseBytes);
      ValueWriter.writeUInt16(header, offset);
      ValueWriter.writeUInt16(header, database.length());
      offset += databaseBytes.length;
      // The clientId sits in the header between the database pair and the sspi pair, which is why
      // it is part of the fixed area counted in dataOffset.
      header.write(clientId);
      // The sspi blob is appended last among the variable data, and its pair records its length in
      // bytes.
      if (sspi != null) {
        ValueWriter.writeUInt16(header, offset);
        ValueWriter.writeUInt16(header, sspi.length);
        offset += sspi.length;
        data.write(sspi);
      } else {
        ValueWriter.writeUInt16(header, 0);
        ValueWriter.writeUInt16(header, 0);
      } 
      // An always-empty field: its pair points at the current end of the variable data with length
      // 0, so appending an empty array and adding 0 change nothing.
      data.write(new byte[0]);
      ValueWriter.writeUInt16(header, offset);
      ValueWriter.writeUInt16(header, 0);
      offset += 0;
      // Newer versions get one more empty pair and a zero DWORD, the 8 bytes that make dataOffset
      // 58 instead of 50.
      if (tdsVersion >= 33556850L) {
        data.write(new byte[0]);
        ValueWriter.writeUInt16(header, offset);
        ValueWriter.writeUInt16(header, 0);
        offset += 0;
        ValueWriter.writeUInt32(header, 0L);
      } 
      // The variable data follows the header directly, so the offsets hold only while the header
      // is exactly dataOffset - 4 bytes long at this point.
      header.write(data.toByteArray());
      int extensionLength = featureExtension == null ? 0 : featureExtension.length;
      // The total counts the header and data, the 4 bytes of this length field itself, and the
      // feature block. For example, 200 header bytes and a 10-byte extension give 214.
      ValueWriter.writeUInt32(writer, header.size() + 4 + extensionLength);
      writer.write(header.toByteArray());
      if (featureExtension != null)
        writer.write(featureExtension); 
    } catch (Exception exception) {
      throw new RemoteException("", ExceptionFormatter.describe(exception));
    } 
  }
  
  /**
   * Writes a login message straight to the writer without staging buffers, so every field must be
   * emitted in final wire order. featureExtension is required: its length is read unconditionally,
   * and its bytes are followed by a single 0xFF. No user name, password, language or SSPI data is
   * sent; those pairs are zero.
   */
  public static void writeLegacyLogin7Request(PacketWriter writer, long tdsVersion, long packetSize, long clientVersion, byte optionFlags1, byte optionFlags2, byte typeFlags, byte optionFlags3, String hostName, String appName, String serverName, String libraryName, String database, byte[] clientId, byte[] featureExtension) throws RemoteException {
    try {
      // 94 is the size of everything before the variable data: 36 bytes of fixed fields, nine
      // pairs, a 6-byte clientId, three more pairs and a 4-byte zero. This again assumes a 6-byte
      // clientId.
      int headerSize = 94;
      byte[] hostNameBytes = ByteConverter.toBytes(hostName, Charsets.UTF16LE);
      byte[] appNameBytes = ByteConverter.toBytes(appName, Charsets.UTF16LE);
      byte[] serverNameBytes = ByteConverter.toBytes(serverName, Charsets.UTF16LE);
      byte[] libraryNameBytes = ByteConverter.toBytes(libraryName, Charsets.UTF16LE);
      byte[] databaseBytes = ByteConverter.toBytes(database, Charsets.UTF16LE);
      // The feature block starts after all the strings and the 4-byte DWORD written between the
      // server and library names. For example, host "ab", one-character app, server, library and
      // database names give 94 + 4 + 2 + 2 + 2 + 2 + 4 = 110.
      int featureOffset = headerSize + hostNameBytes.length + appNameBytes.length + serverNameBytes.length + libraryNameBytes.length + databaseBytes.length + 4;
      // The extra 1 is the trailing 0xFF byte written after featureExtension.
      int totalLength = featureOffset + featureExtension.length + 1;
      // offset counts from the end of the fixed area, so each pair adds headerSize back in when it
      // is written.
      int offset = 0;
      ValueWriter.writeUInt32(writer, totalLength);
      ValueWriter.writeUInt32(writer, tdsVersion);
      ValueWriter.writeUInt32(writer, packetSize);
      ValueWriter.writeUInt32(writer, clientVersion);
      ValueWriter.writeUInt32(writer, 0L);
      ValueWriter.writeUInt32(writer, 0L);
      ValueWriter.writeByte(writer, optionFlags1);
      ValueWriter.writeByte(writer, optionFlags2);
      ValueWriter.writeByte(writer, typeFlags);
      // The fourth flag byte is passed through from the caller unchanged, unlike the computed byte
      // in writeLogin7Request.
      ValueWriter.writeByte(writer, optionFlags3);
      ValueWriter.writeUInt32(writer, 0L);
      ValueWriter.writeUInt32(writer, 0L);
      ValueWriter.writeUInt16(writer, headerSize + offset);
      ValueWriter.writeUInt16(writer, hostName.length());
      offset += hostNameBytes.length;
      // The user name and password pairs are both written as offset 0 and length 0.
      ValueWriter.writeUInt16(writer, 0);
      ValueWriter.writeUInt16(writer, 0);
      ValueWriter.writeUInt16(writer, 0);
      ValueWriter.writeUInt16(writer, 0);
      ValueWriter.writeUInt16(writer, headerSize + offset);
      ValueWriter.writeUInt16(writer, appName.length());
      offset += appNameBytes.length;
      ValueWriter.writeUInt16(writer, headerSize + offset);
      ValueWriter.writeUInt16(writer, serverName.length());
      offset += serverNameBytes.length;
      // This pair points at the featureOffset DWORD written among the variable data, with a length
      // of 4 bytes.
      ValueWriter.writeUInt16(writer, headerSize + offset);
      ValueWriter.writeUInt16(writer, 4);
      offset += 4;
      ValueWriter.writeUInt16(writer, headerSize + offset);
      ValueWriter.writeUInt16(writer, libraryName.length());
      offset += libraryNameBytes.length;
      ValueWriter.writeUInt16(writer, 0);
      ValueWriter.writeUInt16(writer, 0);
      ValueWriter.writeUInt16(writer, headerSize + offset);
      ValueWriter.writeUInt16(writer, database.length());
      offset += databaseBytes.length;
      // The six zero uint16 values and the zero DWORD after the clientId fill the remaining three
      // pairs and the final 4 bytes of the 94-byte fixed area.
      ValueWriter.writeBytes(writer, clientId);
      ValueWriter.writeUInt16(writer, 0);
      ValueWriter.writeUInt16(writer, 0);
      ValueWriter.writeUInt16(writer, 0);
      ValueWriter.writeUInt16(writer, 0);
      ValueWriter.writeUInt16(writer, 0);
      ValueWriter.writeUInt16(writer, 0);
      ValueWriter.writeUInt32(writer, 0L);
      // The variable data is emitted in exactly the order its offsets were assigned: host, app,
      // server, feature DWORD, library, database.
      ValueWriter.writeBytes(writer, hostNameBytes);
      ValueWriter.writeBytes(writer, appNameBytes);
      ValueWriter.writeBytes(writer, serverNameBytes);
      ValueWriter.writeUInt32(writer, featureOffset);
      ValueWriter.writeBytes(writer, libraryNameBytes);
      ValueWriter.writeBytes(writer, databaseBytes);
      ValueWriter.writeBytes(writer, featureExtension);
      ValueWriter.writeByte(writer, (byte) -1);
    } catch (Exception exception) {
      throw new RemoteException("", ExceptionFormatter.describe(exception));
    } 
  }
  
  /**
   * Writes token byte 253, then status and current command. The row count is forced to 0 unless
   * status bit 0x10 is set, so status 0x11 with 5 rows writes 5, while status 0x01 writes 0.
   */
  public static void writeDoneToken(ByteSink sink, long version, short status, short currentCommand, long rowCount) throws TdsException {
    try {
      sink.writeByte(253);
      sink.writeUInt16(status);
      sink.writeUInt16(currentCommand);
      if ((status & 0x10) == 0)
        rowCount = 0L; 
      // The row count is 8 bytes from version 33556850 on. Below that it is cast to int and
      // written as 4 bytes, so counts above Integer.MAX_VALUE lose their high bits.
      if (version >= 33556850L) {
        sink.writeInt64(rowCount);
      } else {
        sink.writeInt32((int)rowCount);
      } 
    } catch (Exception exception) {
      throw new TdsException(0, ChannelException.describe(exception));
    } 
  }
  
  /**
   * Splits the collation value into four big-endian bytes taken from value >>> 8, followed by its
   * low byte. For example, 0x0904D00034 is written as 09 04 D0 00 34, the same layout
   * readCollation reassembles.
   */
  public static void writeCollation(ByteSink sink, long version, Collation collation) throws TdsException {
    try {
      long value = collation.getValue();
      byte sortId = (byte)(value & 0xFFL);
      sink.writeInt32BigEndian((int)(value >>> 8));
      sink.writeByte(sortId);
    } catch (Exception exception) {
      throw new TdsException(0, ChannelException.describe(exception));
    } 
  }
  
  /**
   * Precision is capped at 38 before it is written, while scale is written as given.
   */
  public static void writePrecisionAndScale(ByteSink sink, long version, byte precision, byte scale) throws TdsException {
    if (precision > 38)
      precision = 38; 
    try {
      sink.writeByte(precision);
      sink.writeByte(scale);
    } catch (Exception exception) {
      throw new TdsException(0, ChannelException.describe(exception));
    } 
  }
  
  /**
   * Narrows maxLength to short and precision and scale to byte before delegating, so the type info
   * sees only those narrower values.
   */
  public static void writeColumnTypeInfo(ByteSink sink, long version, SqlDataType dataType) throws TdsException {
    writeTypeInfo(sink, version, dataType.typeId, (short)dataType.maxLength, (byte)dataType.precision, (byte)dataType.scale, dataType.collation);
  }
  
  /**
   * Writes the type descriptor for a type id: the id byte, then that type's length,
   * precision/scale or collation fields. Several ids are refused, and an unlisted id is reported
   * as unknown. Every exception thrown inside, including these refusals, is caught below and
   * rethrown as a TdsException with code 0 and a described message.
   */
  public static void writeTypeInfo(ByteSink sink, long version, int typeId, short length, byte precision, byte scale, Collation collation) throws TdsException {
    try {
      switch (typeId) {
        case 31:
        case 48:
        case 50:
        case 52:
        case 56:
        case 58:
        case 59:
        case 60:
        case 61:
        case 62:
        case 122:
        case 127:
          // These ids are fixed-size, so only the id byte is written and the length argument is
          // ignored.
          sink.writeByte(typeId);
          break;
        case 34:
          throw new TdsException(0, ErrorMessages.unsupported("IMAGETYPE"));
        case 35:
          sink.writeByte(typeId);
          // Type 35 always declares Integer.MAX_VALUE as its length instead of the length
          // argument, and its collation follows only when the version is above 112.
          sink.writeInt32(Integer.MAX_VALUE);
          if (version > 112L)
            writeCollation(sink, version, collation); 
          break;
        case 36:
          sink.writeByte(typeId);
          sink.writeByte(length);
          break;
        case 37:
          throw new TdsException(0, ErrorMessages.unsupported("VARBINARYTYPE"));
        case 38:
          sink.writeByte(typeId);
          sink.writeByte(length);
          break;
        case 39:
          throw new TdsException(0, ErrorMessages.unsupported("VARCHARTYPE"));
        case 40:
          sink.writeByte(typeId);
          break;
        case 41:
          sink.writeByte(typeId);
          sink.writeByte(scale);
          break;
        case 42:
          sink.writeByte(typeId);
          sink.writeByte(scale);
          break;
        case 43:
          throw new TdsException(0, ErrorMessages.unsupported("DATETIMEOFFSETNTYPE"));
        case 45:
          throw new TdsException(0, ErrorMessages.unsupported("BINARYTYPE"));
        case 47:
          throw new TdsException(0, ErrorMessages.unsupported("CHARTYPE"));
        case 55:
          throw new TdsException(0, ErrorMessages.unsupported("DECIMALTYPE"));
        case 63:
          throw new TdsException(0, ErrorMessages.unsupported("NUMERICTYPE"));
        // Type 98 always declares 8009 as its length, regardless of the length argument.
        case 98:
          sink.writeByte(typeId);
          sink.writeInt32(8009);
          break;
        // Type 99 declares 2147483646, one less than type 35, and also writes a collation only
        // above version 112.
        case 99:
          sink.writeByte(typeId);
          sink.writeInt32(2147483646);
          if (version > 112L)
            writeCollation(sink, version, collation); 
          break;
        case 104:
          sink.writeByte(typeId);
          sink.writeByte(length);
          break;
        // 106 and 108 write the length byte followed by precision and scale, with precision capped
        // at 38 by writePrecisionAndScale.
        case 106:
        case 108:
          sink.writeByte(typeId);
          sink.writeByte(length);
          writePrecisionAndScale(sink, version, precision, scale);
          break;
        case 109:
          sink.writeByte(typeId);
          sink.writeByte(length);
          break;
        case 110:
          sink.writeByte(typeId);
          sink.writeByte(length);
          break;
        case 111:
          sink.writeByte(typeId);
          sink.writeByte(length);
          break;
        case 165:
          sink.writeByte(typeId);
          sink.writeUInt16(length);
          break;
        // Type 167 writes its collation at every version, while 35, 99, 175, 231 and 239 write
        // theirs only above 112.
        case 167:
          sink.writeByte(typeId);
          sink.writeUInt16(length);
          writeCollation(sink, version, collation);
          break;
        case 173:
          sink.writeByte(typeId);
          sink.writeUInt16(length);
          break;
        case 175:
          sink.writeByte(typeId);
          sink.writeUInt16(length);
          if (version > 112L)
            writeCollation(sink, version, collation); 
          break;
        case 231:
          sink.writeByte(typeId);
          sink.writeUInt16(length);
          if (version > 112L)
            writeCollation(sink, version, collation); 
          break;
        case 239:
          sink.writeByte(typeId);
          sink.writeUInt16(length);
          if (version > 112L)
            writeCollation(sink, version, collation); 
          break;
        case 240:
          throw new TdsException(0, ErrorMessages.unsupported("UDTTYPE"));
        case 241:
          throw new TdsException(0, ErrorMessages.unsupported("XMLTYPE"));
        case 243:
          sink.writeByte(typeId);
          break;
        // An id not listed here throws, unlike writeTypedValue, which silently writes nothing for
        // an unknown id.
        default:
          throw new TdsException(0, ErrorMessages.unknownTypeId(typeId));
      } 
    } catch (Exception exception) {
      throw new TdsException(0, ChannelException.describe(exception));
    } 
  }
  
  /**
   * Unpacks the SqlDataType into the argument list of writeColumnMetadata, with the same narrowing
   * casts as writeColumnTypeInfo.
   */
  public static void writeParamInfo(ByteSink sink, long version, String[] tableNameParts, String columnName, int userType, SqlDataType dataType, short flags) throws TdsException {
    writeColumnMetadata(sink, version, tableNameParts, columnName, userType, dataType.typeId, (short)dataType.maxLength, (byte)dataType.precision, (byte)dataType.scale, flags, dataType.collation);
  }
  
  /**
   * Writes one column description: the user type (4 bytes from version 33556850, else 2), the
   * flags, the type info, a table name for types 34, 35 and 99, and finally the column name.
   */
  public static void writeColumnMetadata(ByteSink sink, long version, String[] tableNameParts, String columnName, int userType, int typeId, short length, byte precision, byte scale, short flags, Collation collation) throws TdsException {
    try {
      if (version >= 33556850L) {
        sink.writeInt32(userType);
      } else {
        sink.writeUInt16(userType);
      } 
      sink.writeUInt16(flags);
      writeTypeInfo(sink, version, typeId, length, precision, scale, collation);
      switch (typeId) {
        case 34:
        case 35:
        case 99:
          // Above version 112, the table name is a count byte followed by each part. For example,
          // {"dbo", "t"} gives the byte 2 and then the two strings; a null array gives a single 0
          // byte.
          if (version > 112L) {
            int partCount = tableNameParts == null ? 0 : tableNameParts.length;
            sink.writeByte(partCount);
            for (int part = 0; part < partCount; part++)
              ValueWriter.writeUsVarChar(sink, tableNameParts[part]); 
            break;
          } 
          // At version 112 or below, the parts are joined into one qualified name. Nothing is
          // written when TableRefs.fromParts returns null.
          TableRef tableRef = TableRefs.fromParts(tableNameParts);
          if (tableRef != null)
            ValueWriter.writeUsVarChar(sink, tableRef.getQualifiedName()); 
          break;
        default:
          break;
      } 
      ValueWriter.writeBVarChar(sink, columnName);
    } catch (Exception exception) {
      throw new TdsException(0, ChannelException.describe(exception));
    } 
  }
  
  /**
   * Writes byte 16 and then an empty array through writeBytes. writeParamPrefix calls it only for
   * non-null values of types 34, 35 and 99.
   */
  public static void writeEmptyNullRpc(ByteSink sink) throws TdsException {
    try {
      sink.writeByte(16);
      sink.writeBytes(new byte[0]);
    } catch (Exception exception) {
      throw new TdsException(0, ChannelException.describe(exception));
    } 
  }
  
  public static void writeEmptyValue(ByteSink sink) throws TdsException {
    try {
      sink.writeBytes(new byte[0]);
    } catch (Exception exception) {
      throw new TdsException(0, ChannelException.describe(exception));
    } 
  }
  
  /**
   * For non-null values of types 34, 35 and 99, writes the byte 16 and an empty array before the
   * value. Every other type, and any null value, goes straight to writeTypedValue.
   */
  public static void writeParamPrefix(ByteSink sink, long version, int typeId, Collation collation, int length, short precision, short scale, Object value) throws TdsException {
    switch (typeId) {
      case 34:
      case 35:
      case 99:
        if (value != null) {
          writeEmptyNullRpc(sink);
          writeEmptyValue(sink);
        } 
        break;
      default:
        break;
    } 
    writeTypedValue(sink, version, typeId, collation, length, precision, scale, value);
  }
  
  /**
   * Passes the type's maxLength as an int and its collation, precision and scale to
   * writeTypedValue.
   */
  public static void writeParamValue(ByteSink sink, long version, SqlDataType dataType, Object value) throws TdsException {
    writeTypedValue(sink, version, dataType.typeId, dataType.collation, (int)dataType.maxLength, dataType.precision, dataType.scale, value);
  }
  
  /**
   * Dispatches a value to the ValueWriter method for its type id, passing only the length,
   * precision, scale, collation or version that each writer takes. Any failure comes back as a
   * TdsException with code 0.
   */
  public static void writeTypedValue(ByteSink sink, long version, int typeId, Collation collation, int length, short precision, short scale, Object value) throws TdsException {
    try {
      switch (typeId) {
        case 31:
          ValueWriter.writeNull(sink, value);
          break;
        case 34:
          ValueWriter.writeImage(sink, length, precision, scale, value);
          break;
        case 35:
          ValueWriter.writeText(sink, collation, length, precision, scale, value);
          break;
        case 36:
          ValueWriter.writeGuid(sink, value);
          break;
        case 37:
          ValueWriter.writeVarBinary(sink, length, precision, scale, value);
          break;
        case 38:
          ValueWriter.writeIntN(sink, length, precision, scale, value);
          break;
        case 39:
          ValueWriter.writeVarChar(sink, length, precision, scale, value);
          break;
        case 40:
          ValueWriter.writeDate(sink, value);
          break;
        case 41:
          ValueWriter.writeTime(sink, length, scale, value);
          break;
        case 42:
          ValueWriter.writeDateTime2(sink, length, scale, value);
          break;
        case 43:
          ValueWriter.writeDateTimeOffset(sink, length, precision, scale, value);
          break;
        case 45:
          ValueWriter.writeBinary(sink, length, precision, scale, value);
          break;
        case 47:
          ValueWriter.writeChar(sink, length, precision, scale, value);
          break;
        case 48:
          ValueWriter.writeTinyInt(sink, value);
          break;
        case 50:
          ValueWriter.writeBit(sink, value);
          break;
        case 52:
          ValueWriter.writeSmallInt(sink, value);
          break;
        case 55:
        case 63:
          ValueWriter.writeDecimal(sink, length, precision, scale, value);
          break;
        case 56:
          ValueWriter.writeInt(sink, value);
          break;
        case 58:
          ValueWriter.writeSmallDateTime(sink, value);
          break;
        case 59:
          ValueWriter.writeReal(sink, value);
          break;
        case 60:
          ValueWriter.writeMoney(sink, value);
          break;
        case 61:
          ValueWriter.writeDateTime(sink, value);
          break;
        case 62:
          ValueWriter.writeFloat(sink, value);
          break;
        case 98:
          ValueWriter.writeVariant(sink, length, precision, scale, value);
          break;
        case 99:
          ValueWriter.writeNText(sink, length, precision, scale, value);
          break;
        case 104:
          ValueWriter.writeBitN(sink, length, value);
          break;
        case 106:
        case 108:
          ValueWriter.writeDecimalN(sink, length, precision, scale, value);
          break;
        case 109:
          ValueWriter.writeFloatN(sink, length, precision, scale, value);
          break;
        case 110:
          ValueWriter.writeMoneyN(sink, length, precision, scale, value);
          break;
        case 111:
          ValueWriter.writeDateTimeN(sink, length, precision, scale, value);
          break;
        case 122:
          ValueWriter.writeSmallMoney(sink, value);
          break;
        case 127:
          ValueWriter.writeBigInt(sink, value);
          break;
        case 165:
          ValueWriter.writeBigVarBinary(sink, version, length, precision, scale, value);
          break;
        case 167:
          ValueWriter.writeBigVarChar(sink, version, collation, length, precision, scale, value);
          break;
        case 173:
          ValueWriter.writeBigBinary(sink, length, precision, scale, value);
          break;
        case 175:
          ValueWriter.writeBigChar(sink, collation, length, precision, scale, value);
          break;
        case 231:
          ValueWriter.writeNVarChar(sink, version, length, precision, scale, value);
          break;
        case 239:
          ValueWriter.writeNChar(sink, length, precision, scale, value);
          break;
        case 240:
          ValueWriter.writeUdt(sink, length, precision, scale, value);
          break;
        case 241:
          ValueWriter.writeXml(sink, length, precision, scale, value);
          break;
        // An unlisted type id writes nothing and raises no error.
        default:
          break;
      } 
    } catch (Exception exception) {
      throw new TdsException(0, ChannelException.describe(exception));
    } 
  }
  
  /**
   * Encodes a value as raw bytes with no length prefix. Null is mostly a single 0 byte, 0xFF runs
   * for types 34, 165, 167, 173, 175, 231 and 239, and four zero bytes for type 98. Types 48, 50,
   * 52, 56, 58, 59, 61, 62 and 127 have no null branch and pass the value straight to the
   * converter. An unlisted id returns null.
   */
  public static byte[] encodeParamValue(long version, int typeId, Collation collation, int length, short precision, short scale, Object value) throws Exception {
    byte[] result = null;
    try {
      switch (typeId) {
        case 34:
          if (value == null) {
            result = new byte[nullLen4.length];
            System.arraycopy(nullLen4, 0, result, 0, nullLen4.length);
            break;
          } 
          // Only null values of type 34 are encoded; anything else is refused.
          throw new TdsException(1, ErrorMessages.unsupported("IMAGETYPE"));
        case 35: {
          // The text is encoded with the column collation when one is given, otherwise with
          // Charsets.DEFAULT. No length or terminator is added.
          if (value == null) {
            result = new byte[] { 0 };
            break;
          } 
          String text = ValueConverter.toText(value);
          byte[] encoded;
          if (collation != null) {
            encoded = collation.encode(text);
          } else {
            encoded = ByteSink.encode(text, Charsets.DEFAULT);
          } 
          result = encoded;
          break;
        }
        case 36:
          if (value == null) {
            result = new byte[] { 0 };
            break;
          } 
          result = ValueConverter.toGuidBytes(value);
          break;
        case 37:
          if (value == null) {
            result = new byte[] { 0 };
            break;
          } 
          throw new TdsException(20, ErrorMessages.unsupported("VARBINARYTYPE"));
        case 38:
          if (value == null) {
            result = new byte[] { 0 };
            break;
          } 
          result = new byte[length];
          // length must be 1, 2, 4 or 8, and each case returns directly. For example, length 2
          // with value 70000 keeps 70000 & 0xFFFF = 4464 in two bytes.
          switch (length) {
            case 1:
              result[0] = (byte)(ValueConverter.toInt(value) & 0xFF);
              return result;
            case 2:
              ByteConverter.putInt16(result, 0, ValueConverter.toInt(value) & 0xFFFF);
              return result;
            case 4:
              ByteConverter.putInt32(result, 0, ValueConverter.toInt(value));
              return result;
            case 8:
              ByteConverter.putInt64(result, 0, ValueConverter.toLong(value));
              return result;
            default:
              throw new TdsException(16, ErrorMessages.unsupported("int(" + length + ")"));
          } 
        case 39:
          if (value == null) {
            result = new byte[] { 0 };
            break;
          } 
          throw new TdsException(20, ErrorMessages.unsupported("VARCHARTYPE"));
        case 40: {
          if (value == null) {
            result = new byte[] { 0 };
            break;
          } 
          Date date = ValueConverter.toDate(value);
          // A date outside the supported range is encoded as a single 0 byte, the same as null,
          // and no error is raised.
          if (ValueConverter.isOutOfDateRange(date)) {
            result = new byte[] { 0 };
            break;
          } 
          // Only the first 3 bytes of encodeDate's output are kept.
          byte[] encoded = ValueConverter.encodeDate(date);
          result = new byte[3];
          System.arraycopy(encoded, 0, result, 0, 3);
          break;
        }
        // Copies exactly length bytes of the encoded time, so length must not exceed what
        // encodeTime returns for this scale.
        case 41: {
          if (value == null) {
            result = new byte[] { 0 };
            break;
          } 
          byte[] encoded = ValueConverter.encodeTime(ValueConverter.toDate(value), scale);
          result = new byte[length];
          System.arraycopy(encoded, 0, result, 0, length);
          break;
        }
        case 42: {
          if (value == null) {
            result = new byte[] { 0 };
            break;
          } 
          Date date = ValueConverter.toDate(value);
          if (ValueConverter.isOutOfDateRange(date)) {
            result = new byte[] { 0 };
            break;
          } 
          byte[] time = ValueConverter.encodeTime(date, scale);
          // The size comes from scale, not from the length argument: the time first, then 3 date
          // bytes. For example, scale 7 gives 5 + 3 = 8 bytes, with the time in bytes 0–4 and the
          // date in 5–7. A scale outside 0..7 throws and is rewrapped below.
          result = new byte[timeScaleLengths[scale] + 3];
          System.arraycopy(time, 0, result, 0, result.length - 3);
          System.arraycopy(ValueConverter.encodeDate(date), 0, result, result.length - 3, 3);
          break;
        }
        case 43:
          if (value == null) {
            result = new byte[] { 0 };
            break;
          } 
          throw new TdsException(20, ErrorMessages.unsupported("DATETIMEOFFSETNTYPE"));
        case 45:
          if (value == null) {
            result = new byte[] { 0 };
            break;
          } 
          throw new TdsException(20, ErrorMessages.unsupported("BINARYTYPE"));
        case 47:
          if (value == null) {
            result = new byte[] { 0 };
            break;
          } 
          throw new TdsException(20, ErrorMessages.unsupported("CHARTYPE"));
        // 48 keeps only the low 8 bits of the integer.
        case 48:
          result = new byte[] { (byte)ValueConverter.toInt(value) };
          break;
        case 50:
          result = new byte[] { (byte)(ValueConverter.toBoolean(value) ? 1 : 0) };
          break;
        case 52:
          result = new byte[2];
          ByteConverter.putInt16(result, 0, ValueConverter.toInt(value));
          break;
        case 55:
        case 63:
          if (value == null) {
            result = new byte[] { 0 };
            break;
          } 
          throw new TdsException(20, ErrorMessages.unsupported("DECIMALTYPE and NUMERICTYPE"));
        case 56:
          result = new byte[4];
          ByteConverter.putInt32(result, 0, ValueConverter.toInt(value));
          break;
        // Out-of-range values again become a single 0 byte; the same holds for type 61 below.
        case 58: {
          Date date = ValueConverter.toDate(value);
          if (ValueConverter.isOutOfSmallDateTimeRange(date)) {
            result = new byte[] { 0 };
            break;
          } 
          result = ValueConverter.encodeSmallDateTime(date);
          break;
        }
        case 59:
          result = ByteConverter.floatToBytes((float)ValueConverter.toDouble(value));
          break;
        case 60:
          throw new TdsException(20, ErrorMessages.unsupported("MONEY"));
        case 61: {
          Date date = ValueConverter.toDate(value);
          if (ValueConverter.isOutOfDateTimeRange(date)) {
            result = new byte[] { 0 };
            break;
          } 
          result = ValueConverter.encodeDateTime(date);
          break;
        }
        case 62:
          result = ByteConverter.doubleToBytes(ValueConverter.toDouble(value));
          break;
        // A null of type 98 is four zero bytes; any non-null value is refused.
        case 98:
          if (value == null) {
            result = new byte[4];
            ByteConverter.putUInt32(result, 0, 0);
            break;
          } 
          throw new TdsException(20, ErrorMessages.unsupported("SSVARIANTTYPE"));
        case 99:
          if (value == null) {
            result = new byte[] { 0 };
            break;
          } 
          result = ByteSink.encode(ValueConverter.toText(value), Charsets.UTF16LE);
          break;
        case 104:
          if (value == null) {
            result = new byte[] { 0 };
            break;
          } 
          result = new byte[1];
          result[0] = (byte)(ValueConverter.toBoolean(value) ? 1 : 0);
          break;
        // Encodes a decimal as a sign byte followed by a little-endian magnitude sized by digit
        // count. Double values go through BigDecimal.valueOf, which uses the double's shortest
        // decimal string; everything else is parsed from its text form.
        case 106:
        case 108: {
          if (value == null) {
            result = new byte[] { 0 };
            break;
          } 
          int size = 16;
          BigDecimal decimal;
          if (value instanceof Double) {
            decimal = BigDecimal.valueOf(((Double)value).doubleValue());
          } else {
            decimal = new BigDecimal(ValueConverter.toText(value));
          } 
          // The value is rounded HALF_UP to the column scale before its digits are counted. For
          // example, "123.456" at scale 2 becomes 123.46 with unscaled value 12346.
          BigDecimal scaled = decimal.setScale(scale, RoundingMode.HALF_UP);
          int digits = scaled.precision();
          boolean negative = scaled.signum() < 0;
          // Digit counts map 1–9 to 4 bytes, 10–19 to 8, 20–28 to 12 and 29–38 to 16, and anything
          // else keeps the initial 16. Continuing the example, 5 digits give size 4 and the result
          // 01 3A 30 00 00.
          if (digits >= 1 && digits <= 9) {
            size = 4;
          } else if (digits >= 10 && digits <= 19) {
            size = 8;
          } else if (digits >= 20 && digits <= 28) {
            size = 12;
          } else if (digits >= 29 && digits <= 38) {
            size = 16;
          } 
          // sign byte (1 = positive) followed by the little-endian magnitude
          result = new byte[size + 1];
          result[0] = (byte)(negative ? 0 : 1);
          byte[] magnitude = new byte[size];
          BigInteger unscaled = scaled.unscaledValue();
          if (negative)
            unscaled = unscaled.negate(); 
          // toByteArray is big-endian and may start with a 0x00 sign byte. Copying it backwards
          // yields little-endian order: 200 comes back as {0x00, 0xC8}, which is stored as C8 00
          // followed by zero padding.
          byte[] bigEndian = unscaled.toByteArray();
          int source = bigEndian.length - 1;
          int target = 0;
          while (source >= 0) {
            magnitude[target] = bigEndian[source];
            source--;
            target++;
          } 
          System.arraycopy(magnitude, 0, result, 1, size);
          break;
        }
        // A length of 4 stores the value as a float, and any other length stores it as a double.
        case 109: {
          if (value == null) {
            result = new byte[] { 0 };
            break;
          } 
          double number = ValueConverter.toDouble(value);
          if (length == 4) {
            result = new byte[4];
            System.arraycopy(ByteConverter.floatToBytes((float)number), 0, result, 0, 4);
            break;
          } 
          result = new byte[8];
          System.arraycopy(ByteConverter.doubleToBytes(number), 0, result, 0, 8);
          break;
        }
        case 110:
          if (value == null) {
            result = new byte[] { 0 };
            break;
          } 
          throw new TdsException(20, ErrorMessages.unsupported("MONEYNTYPE"));
        // Length 4 selects the small date-time encoding and range check; every other length uses
        // the full date-time form in 8 bytes.
        case 111: {
          if (value == null) {
            result = new byte[] { 0 };
            break;
          } 
          Date date = ValueConverter.toDate(value);
          byte[] encoded;
          int size;
          if (length == 4) {
            if (ValueConverter.isOutOfSmallDateTimeRange(date)) {
              result = new byte[] { 0 };
              break;
            } 
            encoded = ValueConverter.encodeSmallDateTime(date);
            size = 4;
          } else {
            if (ValueConverter.isOutOfDateTimeRange(date)) {
              result = new byte[] { 0 };
              break;
            } 
            encoded = ValueConverter.encodeDateTime(date);
            size = 8;
          } 
          result = new byte[size];
          System.arraycopy(encoded, 0, result, 0, size);
          break;
        }
        case 122:
          throw new TdsException(20, ErrorMessages.unsupported("MONEY4"));
        case 127:
          result = new byte[8];
          ByteConverter.putInt64(result, 0, ValueConverter.toLong(value));
          break;
        case 165: {
          // The plp case is version 33556850 or later with a declared length of exactly 65535. It
          // only changes the null marker here, from two to eight 0xFF bytes.
          boolean plp = version >= 33556850L && length == 65535;
          if (value == null) {
            if (plp) {
              result = new byte[nullLen8.length];
              System.arraycopy(nullLen8, 0, result, 0, nullLen8.length);
              break;
            } 
            result = new byte[nullLen2.length];
            System.arraycopy(nullLen2, 0, result, 0, nullLen2.length);
            break;
          } 
          result = ValueConverter.toBinary(value);
          break;
        }
        case 167: {
          boolean plp = version >= 33556850L && length == 65535;
          if (value == null) {
            if (plp) {
              result = new byte[nullLen8.length];
              System.arraycopy(nullLen8, 0, result, 0, nullLen8.length);
              break;
            } 
            result = new byte[nullLen2.length];
            System.arraycopy(nullLen2, 0, result, 0, nullLen2.length);
            break;
          } 
          String text = ValueConverter.toText(value);
          byte[] encoded;
          if (collation != null) {
            encoded = collation.encode(text);
          } else {
            encoded = ByteSink.encode(text, Charsets.DEFAULT);
          } 
          result = encoded;
          break;
        }
        // Binary values are zero-padded or cut to exactly length bytes. For example, length 4 and
        // value {1, 2} give {1, 2, 0, 0}.
        case 173: {
          if (value == null) {
            result = new byte[nullLen2.length];
            System.arraycopy(nullLen2, 0, result, 0, nullLen2.length);
            break;
          } 
          byte[] source = ValueConverter.toBinary(value);
          byte[] padded = new byte[length];
          for (int index = 0; index < source.length && index < padded.length; index++)
            padded[index] = source[index]; 
          result = new byte[length];
          System.arraycopy(padded, 0, result, 0, length);
          break;
        }
        // Unlike 173, encoded text is neither padded nor cut to the declared length.
        case 175: {
          if (value == null) {
            result = new byte[nullLen2.length];
            System.arraycopy(nullLen2, 0, result, 0, nullLen2.length);
            break;
          } 
          String text = ValueConverter.toText(value);
          byte[] encoded;
          if (collation != null) {
            encoded = collation.encode(text);
          } else {
            encoded = ByteSink.encode(text, Charsets.DEFAULT);
          } 
          result = encoded;
          break;
        }
        case 231: {
          boolean plp = version >= 33556850L && length == 65535;
          if (value == null) {
            if (plp) {
              result = new byte[nullLen8.length];
              System.arraycopy(nullLen8, 0, result, 0, nullLen8.length);
              break;
            } 
            result = new byte[nullLen2.length];
            System.arraycopy(nullLen2, 0, result, 0, nullLen2.length);
            break;
          } 
          result = ByteSink.encode(ValueConverter.toText(value), Charsets.UTF16LE);
          break;
        }
        // Types 231 and 239 are encoded as UTF-16LE, two bytes per char with no terminator.
        case 239:
          if (value == null) {
            result = new byte[nullLen2.length];
            System.arraycopy(nullLen2, 0, result, 0, nullLen2.length);
            break;
          } 
          result = ByteSink.encode(ValueConverter.toText(value), Charsets.UTF16LE);
          break;
        case 240:
          throw new TdsException(1, ErrorMessages.unsupported("UDTTYPE"));
        case 241:
          throw new TdsException(1, ErrorMessages.unsupported("XMLTYPE"));
        default:
          break;
      } 
      return result;
    } catch (Exception exception) {
      throw new TdsException(0, ChannelException.describe(exception));
    } 
  }
  
  /**
   * Reads the 4-byte status with readInt32 from version 112 on, and with readInt32BigEndian before
   * that.
   */
  public static Element readReturnStatusToken(TdsInput input, long version) throws TdsException {
    try {
      int value;
      if (version >= 112L) {
        value = input.readInt32();
      } else {
        value = input.readInt32BigEndian();
      } 
      return new IntegerToken(value);
    } catch (Exception exception) {
      throw new TdsException(1, ChannelException.describe(exception));
    } 
  }
  
  /**
   * Reads ordinal, name, status byte, user type (4 bytes from version 33556850, else 2), flags and
   * type info, then the value decoded according to that type.
   */
  public static Element readReturnValueToken(TdsInput input, long version) throws TdsException {
    try {
      int ordinal = TdsValueDecoder.readUInt16(input);
      String name = TdsValueDecoder.readBVarChar(input);
      int status = input.readUnsignedByte();
      long userType;
      if (version >= 33556850L) {
        userType = TdsValueDecoder.readUInt32(input);
      } else {
        userType = TdsValueDecoder.readUInt16(input);
      } 
      int flags = TdsValueDecoder.readUInt16(input);
      SqlDataType sqlDataType = readTypeInfo(input, version);
      CryptoMetadata cryptoMetadata = null;
      // Crypto metadata is present only for versions strictly above 67108980, and it sits between
      // the type info and the value.
      if (version > 67108980L)
        cryptoMetadata = readCryptoMetadata(input); 
      Object value = readColumnData(input, version, sqlDataType);
      return new ColumnDataToken(name, ordinal, (byte)status, userType, (short)flags, sqlDataType, cryptoMetadata, value);
    } catch (Exception exception) {
      throw new TdsException(1, ChannelException.describe(exception));
    } 
  }
  
  private static CryptoMetadata readCryptoMetadata(TdsInput input) throws TdsException {
    try {
      long userType = TdsValueDecoder.readUInt32(input);
      // The base type is always read as version 67108980, whatever version the session uses.
      SqlDataType baseType = readTypeInfo(input, 67108980L);
      int algorithm = input.readUnsignedByte();
      String algorithmName = TdsValueDecoder.readBVarChar(input);
      int encryptionType = input.readUnsignedByte();
      int normalizationVersion = input.readUnsignedByte();
      return new CryptoMetadata(userType, baseType, (byte)algorithm, algorithmName, (byte)encryptionType, (byte)normalizationVersion);
    } catch (Exception exception) {
      throw new TdsException(1, ChannelException.describe(exception));
    } 
  }
  
  /**
   * Builds a ColumnOrderToken from a list of column numbers, with a different layout before and
   * after version 112.
   */
  public static Element readColumnOrder(TdsInput input, long version) throws Exception {
    int[] columns;
    if (version >= 112L) {
      // From version 112 on, the uint16 is a byte count, and each column number takes 2 bytes; for
      // example, 6 gives 3 columns. Older versions send a big-endian entry count followed by
      // 1-byte numbers.
      int count = TdsValueDecoder.readUInt16(input) / 2;
      columns = new int[count];
      for (int index = 0; index < count; index++)
        columns[index] = TdsValueDecoder.readUInt16(input); 
    } else {
      int count = input.readUInt16BigEndian();
      columns = new int[count];
      for (int index = 0; index < count; index++)
        columns[index] = input.readUnsignedByte(); 
    } 
    return new ColumnOrderToken(columns);
  }
  
  /**
   * Skips a 4-byte big-endian field, then reads a big-endian count and that many big-endian uint16
   * values into a ColumnOrderToken.
   */
  public static Element readIntArrayToken(TdsInput input) throws Exception {
    input.readInt32BigEndian();
    int count = input.readUInt16BigEndian();
    int[] values = new int[count];
    for (int index = 0; index < count; index++)
      values[index] = input.readUInt16BigEndian(); 
    return new ColumnOrderToken(values);
  }
  
  /**
   * Reads token type bytes until the input is empty and appends each parsed token to the caller's
   * list. Any failure, including an unsupported type, is reported as "Failed to parse token
   * Tokens", and tokens parsed before the failure stay in the list.
   */
  public static void parseTokens(TdsInput input, List<Element> tokens, long version) throws RemoteException {
    try {
      while (input.hasRemaining()) {
        int tokenType = input.readUnsignedByte();
        Element token = null;
        switch (tokenType) {
          case 1:
          case 136:
          case 164:
          case 165:
          case 210:
          case 211:
          case 228:
            throw ProtocolException.create("parseTokens", "The token type {0} is not supported.", new Object[] { Integer.valueOf(tokenType) });
          case 101:
            token = readMessageToken(input);
            break;
          // Type 120 consumes only its type byte and yields no token.
          case 120:
            break;
          case 121:
            token = readReturnStatusToken(input, version);
            break;
          case 129:
          case 169:
          case 209:
          case 254:
            throw ProtocolException.create("parseTokens", "The token type {0} is not supported.", new Object[] { Integer.valueOf(tokenType) });
          case 170:
            token = readErrorToken(input, version);
            break;
          case 171:
            token = readInfoToken(input, version);
            break;
          case 172:
            token = readReturnValueToken(input, version);
            break;
          case 173:
            token = readLoginAckToken(input, version);
            break;
          case 174:
            token = readFeatureExtAckToken(input, version);
            break;
          case 226:
            token = readCapabilityToken(input);
            break;
          case 227:
            token = readEnvChangeToken(input, version);
            break;
          case 237:
            token = readSspiToken(input);
            break;
          case 238:
            token = readFedAuthInfoToken(input, version);
            break;
          case 253:
            token = readDoneToken(input, version);
            break;
          case 255:
            token = readDoneProcToken(input, version);
            break;
          default:
            throw ProtocolException.create("parseTokens", "The token type {0} is not supported.", new Object[] { Integer.valueOf(tokenType) });
        } 
        // A null token, from type 120, is not added to the list.
        if (token != null)
          tokens.add(token); 
      } 
    } catch (Exception exception) {
      throw ProtocolException.create("parseTokens", "Failed to parse token {0}, {1}.", new Object[] { "Tokens", ExceptionFormatter.describe(exception) });
    } 
  }
  
  /**
   * Reads status, current command and row count. The counts are little-endian from version 112 on,
   * with an 8-byte count from 33556850; below 112 they are big-endian with a 4-byte count.
   */
  public static Element readDoneProcToken(TdsInput input, long version) throws Exception {
    int status;
    int currentCommand;
    long rowCount;
    if (version >= 112L) {
      status = TdsValueDecoder.readUInt16(input);
      currentCommand = TdsValueDecoder.readUInt16(input);
      if (version >= 33556850L) {
        rowCount = TdsValueDecoder.readInt64(input);
      } else {
        rowCount = TdsValueDecoder.readInt32(input);
      } 
    } else {
      status = input.readUInt16BigEndian();
      currentCommand = input.readUInt16BigEndian();
      rowCount = input.readInt32BigEndian();
    } 
    return new DoneFields(status, currentCommand, rowCount);
  }
  
  /**
   * The uint16 is a byte budget for the whole token. From version 113, each entry starts with a
   * part-count byte that costs 1, and each part costs 2 bytes of length plus 2 per char; for
   * example, "dbo" costs 8. Reading stops once the budget reaches zero or below.
   */
  public static Element readTabNameToken(TdsInput input, long version) throws Exception {
    int remaining = TdsValueDecoder.readUInt16(input);
    ArrayList<ColumnNames> entries = new ArrayList<>();
    while (remaining > 0) {
      String[] parts;
      if (version >= 113L) {
        parts = new String[TdsValueDecoder.readUnsignedByte(input)];
        remaining--;
      } else {
        parts = new String[1];
      } 
      for (int index = 0; index < parts.length; index++) {
        parts[index] = TdsValueDecoder.readUsVarChar(input);
        remaining -= parts[index].length() * 2 + 2;
      } 
      ColumnNames columnNames = new ColumnNames();
      columnNames.names = parts;
      entries.add(columnNames);
    } 
    return new TabNameToken(entries.toArray(new ColumnNames[0]));
  }
  
  /**
   * Each entry costs 3 bytes, plus 1 + 2 per char for a name when status bit 0x20 is set. Reading
   * stops when the budget reaches zero or below.
   */
  public static Element readColInfoToken(TdsInput input, long version) throws Exception {
    ArrayList<ColInfoField> fields = new ArrayList<>();
    int remaining = TdsValueDecoder.readUInt16(input);
    while (remaining > 0) {
      ColInfoField colInfoField = new ColInfoField();
      colInfoField.columnNumber = TdsValueDecoder.readUnsignedByte(input);
      remaining--;
      colInfoField.tableNumber = TdsValueDecoder.readUnsignedByte(input);
      remaining--;
      colInfoField.status = TdsValueDecoder.readUnsignedByte(input);
      remaining--;
      // status bit 0x20: the column has a different name in its base table
      if ((colInfoField.status & 0x20) == 0x20) {
        colInfoField.columnName = TdsValueDecoder.readBVarChar(input);
        // For example, a five-character name takes 1 + 10 = 11 bytes from the budget.
        remaining -= colInfoField.columnName.length() * 2 + 1;
      } 
      fields.add(colInfoField);
    } 
    return new ColInfoToken(fields.toArray(new ColInfoField[0]));
  }
  
  /**
   * readDoneProcToken always returns DoneFields, so this cast holds, and the fields are copied
   * into a DoneInProcToken.
   */
  public static Element readDoneInProcToken(TdsInput input, long version) throws Exception {
    DoneFields doneFields = (DoneFields)readDoneProcToken(input, version);
    return new DoneInProcToken(doneFields.status, doneFields.currentCommand, doneFields.rowCount);
  }
  
  /**
   * Wraps the length-prefixed byte payload unchanged. parseTokenStream keeps the last such token
   * as the SSPI data.
   */
  public static Element readSspiToken(TdsInput input) throws TdsException {
    try {
      byte[] data = TdsValueDecoder.readUsVarByte(input);
      return new RawBytesToken(data);
    } catch (Exception exception) {
      throw new TdsException(1, ProtocolException.format("Failed to parse token {0}, {1}.", new Object[] { "", ChannelException.describe(exception) }));
    } 
  }
  
  /**
   * Reads exactly four bytes: status, message id and a big-endian length, which are stored in the
   * token.
   */
  public static Element readMessageToken(TdsInput input) throws TdsException {
    try {
      int status = input.readUnsignedByte();
      int messageId = input.readUnsignedByte();
      int length = input.readUInt16BigEndian();
      return new MsgToken(status, messageId, length);
    } catch (Exception exception) {
      throw new TdsException(1, ProtocolException.format("Failed to parse token {0}, {1}.", new Object[] { "Msg", ChannelException.describe(exception) }));
    } 
  }
  
  /**
   * Stores the big-endian length but reads exactly two entries, each a type byte and a
   * byte-length-prefixed mask, whatever that length says.
   */
  public static Element readCapabilityToken(TdsInput input) throws TdsException {
    try {
      int length = input.readUInt16BigEndian();
      ArrayList<CapabilityEntry> entries = new ArrayList<>();
      for (int index = 0; index < 2; index++) {
        int type = input.readUnsignedByte();
        byte[] mask = input.readBytes(input.readUnsignedByte());
        entries.add(new CapabilityEntry(type, mask));
      } 
      return new CapabilitiesToken(length, entries);
    } catch (Exception exception) {
      throw new TdsException(1, ProtocolException.format("Failed to parse token {0}, {1}.", new Object[] { "Capability", ChannelException.describe(exception) }));
    } 
  }
  
  /**
   * Parses the whole stream first, then sorts the tokens. All errors and environment changes are
   * kept in order, only the last login ack, feature ack and SSPI token survive, and other token
   * kinds are dropped from the result.
   */
  public static ResponseTokens parseTokenStream(TdsInput input, long version) throws RemoteException {
    ArrayList<Element> tokens = new ArrayList<>();
    try {
      parseTokens(input, tokens, version);
      ArrayList<ErrorToken> errors = new ArrayList<>();
      ArrayList<EnvChangeToken> envChanges = new ArrayList<>();
      LoginAckToken loginAckToken = null;
      FeatureExtAckToken featureExtAckToken = null;
      RawBytesToken sspiToken = null;
      // A later token of a single-valued kind overwrites an earlier one, so the last occurrence in
      // the stream wins.
      for (Element element : tokens) {
        if (element instanceof RawBytesToken) {
          sspiToken = (RawBytesToken)element;
          continue;
        } 
        if (element instanceof ErrorToken) {
          errors.add((ErrorToken)element);
          continue;
        } 
        if (element instanceof LoginAckToken) {
          loginAckToken = (LoginAckToken)element;
          continue;
        } 
        if (element instanceof EnvChangeToken) {
          envChanges.add((EnvChangeToken)element);
          continue;
        } 
        if (element instanceof FeatureExtAckToken)
          featureExtAckToken = (FeatureExtAckToken)element; 
      } 
      return new ResponseTokens(loginAckToken, errors, envChanges, featureExtAckToken, sspiToken);
    } catch (Exception exception) {
      throw new RemoteException("Protocol", ExceptionFormatter.describe(exception));
    } 
  }
  
  /**
   * Same layout as readDoneProcToken, but the result is a FlaggedElement and read failures are
   * labelled DONE.
   */
  public static FlaggedElement readDoneToken(TdsInput input, long version) throws TdsException {
    try {
      int status;
      int currentCommand;
      long rowCount;
      if (version >= 112L) {
        status = TdsValueDecoder.readUInt16(input);
        currentCommand = TdsValueDecoder.readUInt16(input);
        if (version >= 33556850L) {
          rowCount = TdsValueDecoder.readInt64(input);
        } else {
          rowCount = TdsValueDecoder.readInt32(input);
        } 
      } else {
        status = input.readUInt16BigEndian();
        currentCommand = input.readUInt16BigEndian();
        rowCount = input.readInt32BigEndian();
      } 
      return new FlaggedElement(status, currentCommand, rowCount);
    } catch (Exception exception) {
      throw new TdsException(1, ProtocolException.format("Failed to parse token {0}, {1}.", new Object[] { "DONE", ChannelException.describe(exception) }));
    } 
  }
  
  /**
   * The leading uint16 length is discarded, and the fields are read one after another. The line
   * number is 4 bytes from version 33556850, else 2.
   */
  public static ErrorToken readErrorToken(TdsInput input, long version) throws TdsException {
    try {
      TdsValueDecoder.readUInt16(input);
      int number = TdsValueDecoder.readInt32(input);
      byte state = (byte)input.readUnsignedByte();
      byte severity = (byte)input.readUnsignedByte();
      String message = TdsValueDecoder.readUsVarChar(input);
      String serverName = TdsValueDecoder.readBVarChar(input);
      String procedureName = TdsValueDecoder.readBVarChar(input);
      int lineNumber;
      if (version >= 33556850L) {
        lineNumber = TdsValueDecoder.readInt32(input);
      } else {
        lineNumber = TdsValueDecoder.readUInt16(input);
      } 
      return new ErrorToken(number, state, severity, message, serverName, procedureName, lineNumber);
    } catch (Exception exception) {
      throw new TdsException(1, ProtocolException.format("Failed to parse token {0}, {1}.", new Object[] { "ERROR", ChannelException.describe(exception) }));
    } 
  }
  
  /**
   * Same layout as readErrorToken, except that the 4-byte line number is read as unsigned into a
   * long.
   */
  public static InfoToken readInfoToken(TdsInput input, long version) throws TdsException {
    try {
      TdsValueDecoder.readUInt16(input);
      int number = TdsValueDecoder.readInt32(input);
      byte state = (byte)input.readUnsignedByte();
      byte severity = (byte)input.readUnsignedByte();
      String message = TdsValueDecoder.readUsVarChar(input);
      String serverName = TdsValueDecoder.readBVarChar(input);
      String procedureName = TdsValueDecoder.readBVarChar(input);
      long lineNumber;
      if (version >= 33556850L) {
        lineNumber = TdsValueDecoder.readUInt32(input);
      } else {
        lineNumber = TdsValueDecoder.readUInt16(input);
      } 
      return new InfoToken(number, state, severity, message, serverName, procedureName, lineNumber);
    } catch (Exception exception) {
      throw new TdsException(1, ProtocolException.format("Failed to parse token {0}, {1}.", new Object[] { "INFO", ChannelException.describe(exception) }));
    } 
  }
  
  /**
   * The token length is kept in the result but not used to skip bytes, so only the fields read for
   * a recognised change type are consumed. Types 2, 5, 6 and 7 are read only from version 112,
   * types 8–19 only from 33556850, and type 20 only from 67108980.
   */
  public static EnvChangeToken readEnvChangeToken(TdsInput input, long version) throws TdsException {
    try {
      int length;
      if (version >= 112L) {
        length = TdsValueDecoder.readUInt16(input);
      } else {
        length = input.readUInt16BigEndian();
      } 
      int changeType = input.readUnsignedByte();
      Object newValue = null;
      Object oldValue = null;
      // Types 1 and 4 carry a new and an old string.
      if (changeType == 1) {
        newValue = TdsValueDecoder.readBVarChar(input);
        oldValue = TdsValueDecoder.readBVarChar(input);
      } else if (changeType == 2) {
        if (version >= 112L) {
          newValue = TdsValueDecoder.readBVarChar(input);
          oldValue = TdsValueDecoder.readBVarChar(input);
        } 
      } else if (changeType == 3) {
        // Type 3 carries a new string and an old byte value.
        newValue = TdsValueDecoder.readBVarChar(input);
        oldValue = TdsValueDecoder.readBVarByte(input);
      } else if (changeType == 4) {
        newValue = TdsValueDecoder.readBVarChar(input);
        oldValue = TdsValueDecoder.readBVarChar(input);
      } else if (changeType == 5) {
        if (version >= 112L) {
          newValue = TdsValueDecoder.readBVarChar(input);
          input.readUnsignedByte();
        } 
      } else if (changeType == 6) {
        if (version >= 112L) {
          newValue = TdsValueDecoder.readBVarChar(input);
          input.readUnsignedByte();
        } 
      } else if (changeType == 7) {
        if (version >= 112L) {
          newValue = TdsValueDecoder.readBVarByte(input);
          oldValue = TdsValueDecoder.readBVarByte(input);
        } 
      } 
      // For the newer types, the single value that is present is read, and the 1-byte empty
      // counterpart is consumed but not stored.
      if (version >= 112L) {
        if (version >= 33556850L) {
          if (changeType == 8) {
            newValue = TdsValueDecoder.readBVarByte(input);
            input.readUnsignedByte();
          } else if (changeType == 9) {
            input.readUnsignedByte();
            oldValue = TdsValueDecoder.readBVarByte(input);
          } else if (changeType == 10) {
            input.readUnsignedByte();
            oldValue = TdsValueDecoder.readBVarByte(input);
          } else if (changeType == 11) {
            input.readUnsignedByte();
            oldValue = TdsValueDecoder.readBVarByte(input);
          } else if (changeType == 12) {
            newValue = TdsValueDecoder.readBVarByte(input);
            input.readUnsignedByte();
          } else if (changeType == 13) {
            newValue = TdsValueDecoder.readBVarChar(input);
            input.readUnsignedByte();
          } else if (changeType == 15) {
            newValue = TdsValueDecoder.readBVarByte(input);
            input.readUnsignedByte();
          } else if (changeType == 16) {
            newValue = TdsValueDecoder.readBVarByte(input);
            input.readUnsignedByte();
          } else if (changeType == 17) {
            input.readUnsignedByte();
            oldValue = TdsValueDecoder.readBVarByte(input);
          } else if (changeType == 18) {
            input.readUnsignedByte();
            input.readUnsignedByte();
          } else if (changeType == 19) {
            newValue = TdsValueDecoder.readBVarChar(input);
            input.readUnsignedByte();
          } 
        } 
        // Routing: a skipped uint16, a protocol byte, a port, a server name, then two trailing
        // bytes. The first three values become a RoutingInfo stored as the new value.
        if (version >= 67108980L && changeType == 20) {
          TdsValueDecoder.readUInt16(input);
          int protocol = input.readUnsignedByte();
          int port = TdsValueDecoder.readUInt16(input);
          String server = TdsValueDecoder.readUsVarChar(input);
          newValue = new RoutingInfo((byte)protocol, port, server);
          input.readUnsignedByte();
          input.readUnsignedByte();
        } 
      } 
      return new EnvChangeToken(length, changeType, newValue, oldValue);
    } catch (Exception exception) {
      throw new TdsException(1, ProtocolException.format("Failed to parse token {0}, {1}.", new Object[] { "ENVCHANGE", ChannelException.describe(exception) }));
    } 
  }
  
  /**
   * Skips the uint16 length, then reads the interface byte, the 4-byte version, the program name
   * and four single-byte version parts.
   */
  public static LoginAckToken readLoginAckToken(TdsInput input, long version) throws TdsException {
    try {
      int[] programVersion = new int[4];
      TdsValueDecoder.readUInt16(input);
      int interfaceType = input.readUnsignedByte();
      long tdsVersion = TdsValueDecoder.readDword(input);
      String programName = TdsValueDecoder.readBVarChar(input);
      programVersion[0] = input.readUnsignedByte();
      programVersion[1] = input.readUnsignedByte();
      programVersion[2] = input.readUnsignedByte();
      programVersion[3] = input.readUnsignedByte();
      return new LoginAckToken(interfaceType, tdsVersion, programName, programVersion);
    } catch (Exception exception) {
      throw new TdsException(1, ProtocolException.format("Failed to parse token {0}, {1}.", new Object[] { "LOGINACK", ChannelException.describe(exception) }));
    } 
  }
  
  /**
   * Reads a 4-byte token length and an entry count. Only when the length exceeds 4 are entries
   * read: each has an id byte, a 4-byte data length and a skipped 4-byte field. The strings are
   * then read back to back in entry order; id 1 fills stsUrl, id 2 fills spn, and missing ids
   * leave empty strings.
   */
  public static FedAuthInfoToken readFedAuthInfoToken(TdsInput input, long version) throws Exception {
    try {
      long tokenLength = TdsValueDecoder.readDword(input);
      int count = input.readInt32();
      String spn = "";
      String stsUrl = "";
      if (tokenLength > 4L) {
        byte[] ids = new byte[count];
        int[] lengths = new int[count];
        for (int index = 0; index < count; index++) {
          ids[index] = (byte)input.readUnsignedByte();
          lengths[index] = input.readInt32();
          input.readInt32();
        } 
        for (int index = 0; index < count; index++) {
          String text = input.readString(lengths[index], Charsets.UTF16LE);
          switch (ids[index]) {
            case 1:
              stsUrl = text;
              break;
            case 2:
              spn = text;
              break;
            default:
              break;
          } 
        } 
      } 
      return new FedAuthInfoToken(spn, stsUrl);
    } catch (Exception exception) {
      throw new TdsException(1, ProtocolException.format("Failed to parse token {0}, {1}.", new Object[] { "TDS_FEDINFO", ChannelException.describe(exception) }));
    } 
  }
  
  /**
   * Collects id → data pairs until the terminator 255. Each entry is an id byte, a 4-byte length
   * and that many bytes, and a repeated id replaces the earlier data in the map.
   */
  public static FeatureExtAckToken readFeatureExtAckToken(TdsInput input, long version) throws Exception {
    try {
      HashMap<Integer, byte[]> features = new HashMap<>();
      int featureId;
      while ((featureId = input.readUnsignedByte()) != 255)
        features.put(featureId, input.readBytes(input.readInt32())); 
      return new FeatureExtAckToken(features);
    } catch (Exception exception) {
      throw new TdsException(1, ProtocolException.format("Failed to parse token {0}, {1}.", new Object[] { "TDS_FEDINFO", ChannelException.describe(exception) }));
    } 
  }
  
  /**
   * Reads the column count, an optional CEK table, and one ValueSlot per column. For encrypted
   * columns, the cell key is built from the CEK entry chosen by the column's ordinal, so the CEK
   * table must be read first.
   */
  public static Element readColMetadataToken(TdsInput input, long version, int cekTableFlag, List<CekEntry> cekEntries, boolean encryptionEnabled) throws Exception {
    int columnCount = TdsValueDecoder.readUInt16(input);
    ValueSlot[] columns = new ValueSlot[columnCount];
    // Any flag other than -1 reads a CEK table, which clears and refills the caller's cekEntries
    // list.
    if (cekTableFlag != -1)
      readCekTable(input, cekEntries, version); 
    boolean wideUserType = version >= 33556850L;
    for (int index = 0; index < columnCount; index++) {
      long userType;
      if (wideUserType) {
        userType = TdsValueDecoder.readUInt32(input);
      } else {
        userType = TdsValueDecoder.readUInt16(input);
      } 
      int flags = TdsValueDecoder.readUInt16(input);
      SqlDataType sqlDataType = readTypeInfo(input, version);
      int typeId = sqlDataType.typeId;
      String[] tableNameParts = null;
      // Types 34, 35 and 99 always carry a count-prefixed table name here, with no version split.
      if (typeId == 35 || typeId == 99 || typeId == 34) {
        int partCount = input.readUnsignedByte();
        tableNameParts = new String[partCount];
        for (int part = 0; part < partCount; part++)
          tableNameParts[part] = TdsValueDecoder.readUsVarChar(input); 
      } 
      // flag 0x800: the column is encrypted and carries crypto metadata
      boolean encrypted = (flags & 0x800) == 0x800;
      int cekOrdinal = -1;
      // For an encrypted column, the ordinal, user type and type info read here replace the outer
      // ones, and three single-byte fields are skipped.
      if (encrypted) {
        cekOrdinal = TdsValueDecoder.readUInt16(input);
        userType = TdsValueDecoder.readUInt32(input);
        sqlDataType = readTypeInfo(input, version);
        input.readUnsignedByte();
        input.readUnsignedByte();
        input.readUnsignedByte();
      } 
      String columnName = TdsValueDecoder.readBVarChar(input);
      columns[index] = new ValueSlot(userType, flags, sqlDataType, tableNameParts, columnName);
      // A column is marked encrypted only when the session has encryption enabled. Its key is
      // still looked up either way.
      columns[index].encrypted = encrypted && encryptionEnabled;
      // Non-encrypted columns keep ordinal -1, which makes findCekEntry return null and leaves the
      // key null.
      CekEntry cekEntry = findCekEntry(cekEntries, cekOrdinal);
      if (cekEntry != null) {
        columns[index].encryptionKey = DataDecryptor.cellKey(cekEntry.encryptionKey, cekEntry.macKey);
      } else {
        columns[index].encryptionKey = null;
      } 
    } 
    return new ColMetadataToken(columns);
  }
  
  /**
   * Returns null for a null list or a negative ordinal. Otherwise the ordinal indexes the list
   * directly, and an ordinal at or past its size throws IndexOutOfBoundsException.
   */
  public static CekEntry findCekEntry(List<CekEntry> entries, int ordinal) {
    if (entries == null || ordinal < 0)
      return null; 
    return entries.get(ordinal);
  }
  
  /**
   * Returns the first entry whose name matches by ExceptionFormatter.textEquals, or null when the
   * list is null, the name is empty or nothing matches.
   */
  public static <T extends CekInfoEntry> T findCekByName(List<T> entries, String name) {
    if (entries == null || ExceptionFormatter.isEmpty(name))
      return null; 
    for (T cekInfoEntry : entries) {
      if (ExceptionFormatter.textEquals(cekInfoEntry.name, name))
        return cekInfoEntry; 
    } 
    return null;
  }
  
  /**
   * Reads each table entry's database id, key id, key version, an 8-byte metadata version and a
   * count of key values. Each value is an encrypted key followed by a key store name, a key path
   * and an algorithm name. Their char counts are byte, uint16 and byte, doubled to get UTF-16LE
   * byte lengths.
   */
  private static void readCekTable(TdsInput input, List<CekEntry> entries, long version) throws Exception {
    CekCipher cekCipher = new CekCipher();
    entries.clear(); // each COLMETADATA brings its own CEK table, which its columns' ordinals index
    int tableSize = TdsValueDecoder.readUInt16(input);
    for (int index = 0; index < tableSize; index++) {
      int databaseId = (int)TdsValueDecoder.readUInt32(input);
      int cekId = (int)TdsValueDecoder.readUInt32(input);
      int cekVersion = (int)TdsValueDecoder.readUInt32(input);
      // The 64-bit metadata version is turned into an 8-byte array and shared by every value of
      // this entry.
      byte[] metadataVersion = ExceptionFormatter.toBytes(TdsValueDecoder.readInt64(input), 8);
      int valueCount = input.readUnsignedByte();
      for (int valueIndex = 0; valueIndex < valueCount; valueIndex++) {
        // The arguments are evaluated left to right, which matches the wire order: key bytes,
        // store name, key path, algorithm.
        CekEntry cekEntry = createCekEntry(cekCipher, (byte[])TdsValueDecoder.readBigBinary(input, version), input.readString(input.readUnsignedByte() << 1, Charsets.UTF16LE), input.readString(input.readUInt16() << 1, Charsets.UTF16LE), input.readString(input.readUnsignedByte() << 1, Charsets.UTF16LE), databaseId, cekId, cekVersion, metadataVersion);
        // The first value fills slot index, and a later value replaces it only while the stored
        // entry has no encryption key. For example, if the first value fails to decrypt and the
        // second succeeds, the second is kept.
        if (entries.size() == index)
          entries.add(cekEntry);
        else if (entries.get(index).encryptionKey == null)
          entries.set(index, cekEntry);
      } 
    } 
  }
  
  /**
   * Never throws for decryption or derivation. A missing key, missing certificate or failed
   * decryption leaves rootKey null, and then all three derived keys stay null in the returned
   * entry.
   */
  public static CekEntry createCekEntry(CekCipher cipher, byte[] encryptedKey, String keyStoreName, String keyPath, String algorithm, int databaseId, int cekId, int cekVersion, byte[] metadataVersion) {
    byte[] rootKey = null;
    try {
      if (encryptedKey != null)
        rootKey = decryptCekValue(cipher, encryptedKey, keyPath, algorithm); 
    } catch (Exception exception) {
      // the key stays unavailable when it cannot be decrypted
    } 
    byte[] encryptionKey = null;
    byte[] macKey = null;
    byte[] ivKey = null;
    try {
      // Three keys are derived from the same root with cipher.deriveKey, each from a UTF-16LE
      // label string that differs only in the key's role.
      if (rootKey != null) {
        encryptionKey = cipher.deriveKey(rootKey, ExceptionFormatter.getBytes("Microsoft SQL Server cell encryption key with encryption algorithm:AEAD_AES_256_CBC_HMAC_SHA256 and key length:256", "UTF-16LE"));
        macKey = cipher.deriveKey(rootKey, ExceptionFormatter.getBytes("Microsoft SQL Server cell MAC key with encryption algorithm:AEAD_AES_256_CBC_HMAC_SHA256 and key length:256", "UTF-16LE"));
        ivKey = cipher.deriveKey(rootKey, ExceptionFormatter.getBytes("Microsoft SQL Server cell IV key with encryption algorithm:AEAD_AES_256_CBC_HMAC_SHA256 and key length:256", "UTF-16LE"));
      } 
    } catch (Exception exception) {
      // derived keys that failed stay null
    } 
    return new CekEntry(databaseId, cekId, cekVersion, metadataVersion, keyStoreName, keyPath, algorithm, encryptionKey, macKey, ivKey);
  }
  
  /**
   * Parses the encrypted key blob: a version byte, a uint16 key-path length, a uint16 ciphertext
   * length, the key path, the ciphertext, and a signature filling the rest. For example, a
   * 557-byte blob with lengths 40 and 256 puts the ciphertext at 45–300 and a 256-byte signature
   * at 301–556.
   */
  private static synchronized byte[] decryptCekValue(CekCipher cipher, byte[] encrypted, String keyPath, String algorithm) throws Exception {
    byte formatVersion = encrypted[0];
    int position = 1;
    int keyPathLength = BinaryReader.readUInt16(encrypted, position);
    position += 2;
    int ciphertextLength = BinaryReader.readUInt16(encrypted, position);
    position += 2;
    int ciphertextStart = position + keyPathLength;
    int signatureLength = encrypted.length - ciphertextStart - ciphertextLength;
    byte[] ciphertext = new byte[ciphertextLength];
    System.arraycopy(encrypted, ciphertextStart, ciphertext, 0, ciphertextLength);
    byte[] signature = new byte[signatureLength];
    System.arraycopy(encrypted, ciphertextStart + ciphertextLength, signature, 0, signatureLength);
    KeyStoreCert keyStoreCert = findKeyStoreCertificate(keyPath);
    // Returns null when no certificate matches the key path's thumbprint, and createCekEntry then
    // leaves the keys null.
    if (keyStoreCert == null)
      return null; 
    // Everything before the signature is hashed with the CekCipher. That digest is then passed as
    // data to SHA256withRSA, which hashes it again before checking it against the certificate's
    // public key.
    byte[] signedData = new byte[encrypted.length - signatureLength];
    System.arraycopy(encrypted, 0, signedData, 0, signedData.length);
    cipher.update(signedData);
    byte[] signedHash = cipher.digest();
    Signature verifier = Signature.getInstance("SHA256withRSA");
    verifier.initVerify(keyStoreCert.certificate.getPublicKey());
    verifier.update(signedHash);
    if (!verifier.verify(signature))
      throw new TdsException(0, "The signature of the column encryption key does not match its column master key " + keyPath + ".");
    // The cipher is configured once for OAEP with SHA1 for both the hash and MGF1; only the
    // certificate and input change per call.
    if (oaepCipher == null) {
      oaepCipher = new OaepCipher();
      oaepCipher.setUseHex(false);
      oaepCipher.setUseOaep(true);
      oaepCipher.setHashAlgorithm("SHA1");
      oaepCipher.setConfig("MGF1HashAlgorithm=SHA1");
    } 
    // The matching certificate's encoded bytes are loaded before each decryption, and the
    // decrypted bytes become the root key.
    oaepCipher.setCertificate(0, "", "", keyStoreCert.encoded);
    oaepCipher.setInput(ciphertext);
    oaepCipher.decrypt();
    return oaepCipher.getOutput();
  }
  
  /**
   * Finds a certificate by the third slash-separated part of the key path. A path with fewer than
   * three parts throws ArrayIndexOutOfBoundsException, and createCekEntry turns that into a
   * missing key.
   */
  private static KeyStoreCert findKeyStoreCertificate(String keyPath) {
    // key path form: location/store/thumbprint
    String[] parts = ExceptionFormatter.split(keyPath, "/");
    String storeLocation = parts[0];
    String storeName = parts[1];
    String thumbprint = parts[2];
    CertificateStore certificateStore = new CertificateStore();
    CertificateLookup certificateLookup = new CertificateLookup(certificateStore);
    certificateLookup.setStoreType(0);
    certificateLookup.setStoreName("");
    // Lists certificates with store type 0 and an empty store name. Only the thumbprint decides
    // the match, and the first matching certificate is returned.
    certificateLookup.listCertificates();
    KeyStoreCert[] certificates = certificateStore.getCertificates();
    if (certificates != null && certificates.length > 0) {
      for (KeyStoreCert keyStoreCert : certificates) {
        if (ExceptionFormatter.textEquals(keyStoreCert.getThumbprint(), thumbprint))
          return keyStoreCert; 
      } 
    } 
    return null;
  }
  
  /**
   * Reads a type descriptor into a new SqlDataType. It mirrors writeTypeInfo, except that
   * collations for 35, 99, 167, 175, 231 and 239 are read at every version. Refused or unknown ids
   * and read failures all come back as a TdsException with code 1.
   */
  public static SqlDataType readTypeInfo(TdsInput input, long version) throws TdsException {
    try {
      SqlDataType sqlDataType = new SqlDataType();
      int typeId = input.readUnsignedByte();
      sqlDataType.typeId = typeId;
      switch (typeId) {
        case 31:
        case 48:
        case 50:
        case 52:
        case 56:
        case 58:
        case 59:
        case 60:
        case 61:
        case 62:
        case 122:
        case 127:
          break;
        case 34:
          sqlDataType.maxLength = input.readInt32();
          break;
        case 35:
          sqlDataType.maxLength = input.readInt32();
          sqlDataType.collation = readCollation(input, version);
          break;
        case 36:
          sqlDataType.maxLength = input.readUnsignedByte();
          break;
        case 37:
          throw new TdsException(0, ErrorMessages.unsupported("VARBINARYTYPE"));
        case 38:
          sqlDataType.maxLength = input.readUnsignedByte();
          break;
        case 39:
          throw new TdsException(0, ErrorMessages.unsupported("VARCHARTYPE"));
        case 40:
          // Type 40 has no length byte on the wire; its value length is fixed at 3.
          sqlDataType.maxLength = 3L;
          break;
        case 41:
          sqlDataType.scale = (short)input.readUnsignedByte();
          // The length comes from the scale table; for example, scale 7 gives 5 for type 41 and 8
          // for type 42.
          sqlDataType.maxLength = valueLengthForScale(typeId, (byte)sqlDataType.scale);
          break;
        case 42:
          sqlDataType.scale = (short)input.readUnsignedByte();
          sqlDataType.maxLength = valueLengthForScale(typeId, (byte)sqlDataType.scale);
          break;
        case 43:
          sqlDataType.scale = (short)input.readUnsignedByte();
          sqlDataType.maxLength = valueLengthForScale(typeId, (byte)sqlDataType.scale);
          break;
        case 45:
          throw new TdsException(0, ErrorMessages.unsupported("BINARYTYPE"));
        case 47:
          throw new TdsException(0, ErrorMessages.unsupported("CHARTYPE"));
        case 55:
          throw new TdsException(0, ErrorMessages.unsupported("DECIMALTYPE"));
        case 63:
          throw new TdsException(0, ErrorMessages.unsupported("NUMERICTYPE"));
        case 98:
          sqlDataType.maxLength = input.readInt32();
          break;
        case 99:
          sqlDataType.maxLength = input.readInt32();
          sqlDataType.collation = readCollation(input, version);
          break;
        case 104:
          sqlDataType.maxLength = input.readUnsignedByte();
          break;
        case 106:
          sqlDataType.maxLength = input.readUnsignedByte();
          sqlDataType.precision = (short)input.readUnsignedByte();
          sqlDataType.scale = (short)input.readUnsignedByte();
          break;
        case 108:
          sqlDataType.maxLength = input.readUnsignedByte();
          sqlDataType.precision = (short)input.readUnsignedByte();
          sqlDataType.scale = (short)input.readUnsignedByte();
          break;
        case 109:
          sqlDataType.maxLength = input.readUnsignedByte();
          break;
        case 110:
          sqlDataType.maxLength = input.readUnsignedByte();
          break;
        case 111:
          sqlDataType.maxLength = input.readUnsignedByte();
          break;
        case 165:
          sqlDataType.maxLength = input.readUInt16();
          break;
        case 167:
          sqlDataType.maxLength = input.readUInt16();
          sqlDataType.collation = readCollation(input, version);
          break;
        case 173:
          sqlDataType.maxLength = input.readUInt16();
          break;
        case 175:
          sqlDataType.maxLength = input.readUInt16();
          sqlDataType.collation = readCollation(input, version);
          break;
        case 231:
          sqlDataType.maxLength = input.readUInt16();
          sqlDataType.collation = readCollation(input, version);
          break;
        case 239:
          sqlDataType.maxLength = input.readUInt16();
          sqlDataType.collation = readCollation(input, version);
          break;
        case 240:
          // UDT and XML extra info exists only from version 33556850; below that, these types read
          // nothing past the id byte.
          if (version >= 33556850L)
            sqlDataType.udtInfo = readUdtInfo(input, version); 
          break;
        case 241:
          if (version >= 33556850L)
            sqlDataType.xmlInfo = readXmlInfo(input, version); 
          break;
        default:
          throw new TdsException(0, ErrorMessages.unknownTypeId(typeId));
      } 
      return sqlDataType;
    } catch (Exception exception) {
      throw new TdsException(1, ChannelException.describe(exception));
    } 
  }
  
  /**
   * Decodes a value using the type id, collation, maxLength as an int, precision and scale of a
   * descriptor read by readTypeInfo.
   */
  public static Object readColumnData(TdsInput input, long version, SqlDataType sqlDataType) throws Exception {
    return readValueByType(input, version, sqlDataType.typeId, sqlDataType.collation, (int)sqlDataType.maxLength, sqlDataType.precision, sqlDataType.scale);
  }
  
  /**
   * Reads one value in the layout of its type id. This also accepts ids 64–68, 191 and 225, which
   * readTypeInfo rejects as unknown. An unlisted id returns null without consuming any input.
   */
  public static Object readValueByType(TdsInput input, long version, int typeId, Collation collation, int length, short precision, short scale) throws Exception {
    switch (typeId) {
      case 31:
        return TdsValueDecoder.readNull(input, version);
      case 34:
        return TdsValueDecoder.readImage(input, version);
      case 35:
        return TdsValueDecoder.readText(input, version, collation);
      case 36:
        // Before version 112, type 36 is read as a 4-byte big-endian length followed by that many
        // raw bytes.
        if (version >= 112L)
          return TdsValueDecoder.readGuid(input); 
        return input.readBytes(input.readInt32BigEndian());
      case 37:
        return TdsValueDecoder.readVarBinary(input, version);
      case 38:
        return TdsValueDecoder.readIntN(input, version);
      case 39:
        return TdsValueDecoder.readVarChar(input, version);
      case 40:
        return TdsValueDecoder.readDate(input);
      case 41:
        return TdsValueDecoder.readTime(input, scale);
      case 42:
        return TdsValueDecoder.readDateTime2(input, scale);
      case 43:
        return TdsValueDecoder.readDateTimeOffset(input, scale);
      case 45:
        return TdsValueDecoder.readBinary(input, version);
      case 47:
        return TdsValueDecoder.readChar(input, version);
      case 48:
        return TdsValueDecoder.readTinyInt(input, version);
      case 50:
        return TdsValueDecoder.readBit(input, version);
      case 52:
        return TdsValueDecoder.readSmallInt(input, version);
      case 55:
      case 63:
        return TdsValueDecoder.readDecimal(input);
      case 56:
        return TdsValueDecoder.readInt(input, version);
      case 58:
        return TdsValueDecoder.readSmallDateTime(input, version);
      case 59:
        return TdsValueDecoder.readReal(input, version);
      case 60:
        return TdsValueDecoder.readMoney(input, version);
      case 61:
        return TdsValueDecoder.readDateTime(input, version);
      case 62:
        return TdsValueDecoder.readFloat(input, version);
      case 64:
        return TdsValueDecoder.readTinyInt(input, version);
      case 65:
        return TdsValueDecoder.readSmallInt(input, version);
      case 66:
        return TdsValueDecoder.readInt(input, version);
      case 67:
        return TdsValueDecoder.readBigInt(input, version);
      case 68:
        return TdsValueDecoder.readIntN(input, version);
      case 98:
        return TdsValueDecoder.readVariant(input, version);
      case 99:
        return TdsValueDecoder.readNText(input);
      case 103:
        throw new Exception(ErrorMessages.unsupported("SENSITIVITY"));
      case 104:
        if (version >= 112L)
          return TdsValueDecoder.readBitN(input); 
        throw new Exception(ErrorMessages.unsupported("BOUNDARY"));
      case 106:
      case 108:
        return TdsValueDecoder.readDecimalN(input, version, precision, scale);
      case 109:
        return TdsValueDecoder.readFloatN(input, version);
      case 110:
        return TdsValueDecoder.readMoneyN(input, version);
      case 111:
        return TdsValueDecoder.readDateTimeN(input, version);
      case 122:
        return TdsValueDecoder.readSmallMoney(input, version);
      case 127:
      case 191:
        return TdsValueDecoder.readBigInt(input, version);
      case 165:
        // The plp test here matches encodeParamValue: a length of exactly 65535 from version
        // 33556850 reads a plp stream instead of a length-prefixed value.
        if (length == 65535 && version >= 33556850L)
          return TdsValueDecoder.readPlp(input); 
        return TdsValueDecoder.readBigVarBinary(input, version, length);
      case 167:
        // A plp type 167 value is decoded with the column collation, so a collation must be
        // present in this case.
        if (length == 65535 && version >= 33556850L) {
          byte[] data = TdsValueDecoder.readPlp(input);
          return collation.decode(data, 0, data.length);
        } 
        return TdsValueDecoder.readBigVarChar(input, collation);
      case 173:
      case 225:
        return TdsValueDecoder.readBigBinary(input, version);
      case 175:
        return TdsValueDecoder.readBigChar(input, version, collation);
      case 231:
        if (length == 65535 && version >= 33556850L) {
          byte[] data = TdsValueDecoder.readPlp(input);
          return BinaryReader.decodeString(data, 0, data.length, Charsets.UTF16LE);
        } 
        return TdsValueDecoder.readNVarChar(input);
      case 239:
        return TdsValueDecoder.readNChar(input);
      case 240:
        if (version >= 33556850L)
          return TdsValueDecoder.readPlp(input); 
        return TdsValueDecoder.readUdt(input);
      case 241:
        if (version >= 33556850L) {
          byte[] data = TdsValueDecoder.readPlp(input);
          return BinaryReader.decodeString(data, 0, data.length, Charsets.UTF16LE);
        } 
        return TdsValueDecoder.readXml(input);
      // An unlisted id yields null and leaves the input where it was.
      default:
        return null;
    } 
  }
  
  /**
   * Rebuilds the 5-byte collation value as four big-endian bytes shifted up by 8, with the fifth
   * byte in the low position. For example, 09 04 D0 00 34 gives 0x0904D00034, the inverse of
   * writeCollation.
   */
  public static Collation readCollation(TdsInput input, long version) throws TdsException {
    try {
      long value = (long)input.readInt32BigEndian() << 8L;
      value |= input.readUnsignedByte() & 0xFFFFFFFFL;
      return CollationFactory.fromValue(value);
    } catch (Exception exception) {
      throw new TdsException(1, ChannelException.describe(exception));
    } 
  }
  
  /**
   * Reads the maximum length, three byte-prefixed names and a uint16-prefixed assembly name, in
   * that order.
   */
  public static UdtInfo readUdtInfo(TdsInput input, long version) throws TdsException {
    try {
      int maxLength = TdsValueDecoder.readUInt16(input);
      String databaseName = TdsValueDecoder.readBVarChar(input);
      String schemaName = TdsValueDecoder.readBVarChar(input);
      String typeName = TdsValueDecoder.readBVarChar(input);
      String assemblyName = TdsValueDecoder.readUsVarChar(input);
      return new UdtInfo(maxLength, databaseName, schemaName, typeName, assemblyName);
    } catch (Exception exception) {
      throw new TdsException(1, ChannelException.describe(exception));
    } 
  }
  
  /**
   * The three schema strings follow only when the presence byte is exactly 1; any other value
   * gives null names.
   */
  public static XmlInfo readXmlInfo(TdsInput input, long version) throws TdsException {
    try {
      int schemaPresent = input.readUnsignedByte();
      if (schemaPresent == 1) {
        String databaseName = TdsValueDecoder.readBVarChar(input);
        String ownerSchema = TdsValueDecoder.readBVarChar(input);
        String schemaCollection = TdsValueDecoder.readUsVarChar(input);
        return new XmlInfo(schemaPresent, databaseName, ownerSchema, schemaCollection);
      } 
      return new XmlInfo(schemaPresent, null, null, null);
    } catch (Exception exception) {
      throw new TdsException(1, ChannelException.describe(exception));
    } 
  }
  
  /**
   * Looks up the value length for scale 0..7 of types 41, 42 and 43. An out-of-range scale, and
   * the unknown-type error thrown inside, are both caught and replaced by the same invalidTypeInfo
   * TdsException.
   */
  public static byte valueLengthForScale(int typeId, byte scale) throws TdsException {
    try {
      switch (typeId) {
        case 41:
          return timeScaleLengths[scale];
        case 42:
          return datetime2Lengths[scale];
        case 43:
          return datetimeOffsetLengths[scale];
        default:
          throw new TdsException(1, ErrorMessages.unknownTypeId(typeId));
      } 
    } catch (Exception exception) {
      throw new TdsException(1, ErrorMessages.invalidTypeInfo("TIMENTYPE/DATETIME2NTYPE/DATETIMEOFFSETNTYPE"));
    } 
  }
  
  // Scrambles the login password: XOR each char with 0x5A5A, then swap the nibbles of each byte.
  private static String scramblePassword(String text) {
    // A null password scrambles to an empty string, so its pair in the login header gets length 0.
    if (text == null)
      return ""; 
    int mask = 23130;
    int length = text.length();
    char[] chars = new char[length];
    for (int index = 0; index < length; index++) {
      // For example, 'a' (0x0061) XOR 0x5A5A gives 0x5A3B, and swapping the nibbles of each byte
      // gives 0xA5B3.
      int masked = text.charAt(index) ^ mask;
      chars[index] = (char)(masked >>> 4 & 0xF0F | masked << 4 & 0xF0F0);
    } 
    return new String(chars);
  }
}
