package VelreBex;

import java.net.InetAddress;
import java.util.UUID;

/**
 * Identifies the machine the driver runs on.
 */
public class NodeInfo
{
  public static String getNodeId()
  {
    String host;
    try
    {
      host = InetAddress.getLocalHost().getHostName();
    }
    catch (Exception e)
    {
      host = StringUtil.getSystemProperty("user.name", "");
    }
    return UUID.nameUUIDFromBytes(host.getBytes()).toString().toUpperCase();
  }
}
