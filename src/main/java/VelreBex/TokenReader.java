package VelreBex;

import java.util.List;

/**
 * The query path's names for the token readers of {@link TdsCodec}.
 */
public class TokenReader extends TdsCodec
{
  public static Element readDone(TdsInput input, long version) throws Exception
  {
    return readDoneToken(input, version);
  }

  public static Element readDoneProc(TdsInput input, long version) throws Exception
  {
    return readDoneProcToken(input, version);
  }

  public static Element readDoneInProc(TdsInput input, long version) throws Exception
  {
    return readDoneInProcToken(input, version);
  }

  public static Element readReturnStatus(TdsInput input, long version) throws Exception
  {
    return readReturnStatusToken(input, version);
  }

  public static Element readReturnValue(TdsInput input, long version) throws Exception
  {
    return readReturnValueToken(input, version);
  }

  public static Element readOrder(TdsInput input, long version) throws Exception
  {
    return readColumnOrder(input, version);
  }

  public static Element readOrderBy2(TdsInput input) throws Exception
  {
    return readIntArrayToken(input);
  }

  public static Element readTableName(TdsInput input, long version) throws Exception
  {
    return readTabNameToken(input, version);
  }

  public static Element readColumnInfo(TdsInput input, long version) throws Exception
  {
    return readColInfoToken(input, version);
  }

  public static Element readSspi(TdsInput input) throws Exception
  {
    return readSspiToken(input);
  }

  public static Element readLoginAck(TdsInput input, long version) throws Exception
  {
    return readLoginAckToken(input, version);
  }

  public static Element readCapability(TdsInput input) throws Exception
  {
    return readCapabilityToken(input);
  }

  public static Element readInfo(TdsInput input, long version) throws Exception
  {
    return readInfoToken(input, version);
  }

  public static Element readError(TdsInput input, long version) throws Exception
  {
    return readErrorToken(input, version);
  }

  public static Element readEnvChange(TdsInput input, long version) throws Exception
  {
    return readEnvChangeToken(input, version);
  }

  /**
   * COLMETADATA; a CEK table precedes the columns unless the flag is -1.
   */
  public static Element readColumnMetadata(TdsInput input, long version, int cekTableFlag, List<CekEntry> cekEntries, boolean encryptionEnabled) throws Exception
  {
    return readColMetadataToken(input, version, cekTableFlag, cekEntries, encryptionEnabled);
  }
}
