package VelreBex;

/**
 * The session's name for the LOGIN7 writer of {@link TdsCodec}.
 */
public class Login7Writer extends TdsCodec
{
  public static void write(PacketWriter writer, long tdsVersion, long packetSize, long clientVersion, long clientPid, long connectionId, byte optionFlags1, byte optionFlags2, byte typeFlags, byte[] featureExtension, long clientTimeZone, byte[] clientLcid, String hostName, String userName, String password, String appName, String serverName, String libraryName, String language, String database, byte[] clientId, byte[] sspi) throws RemoteException
  {
    writeLogin7Request(writer, tdsVersion, packetSize, clientVersion, clientPid, connectionId, optionFlags1, optionFlags2, typeFlags, featureExtension, clientTimeZone, clientLcid, hostName, userName, password, appName, serverName, libraryName, language, database == null ? "" : database, clientId, sspi); // no Database: the login's default
  }
}
