package VelreBex;

/**
 * How a DNS resolver sends its queries and hears of their transfer: the DNS-over-HTTPS transport.
 */
public interface DohTransport
{
  boolean isActive();

  void setActive(boolean active);

  void sendQuery(byte[] data) throws NtlmException;

  void reportError(int code, String message);

  void reportResponse(String message);

  void reportTransfer(byte[] data, String type, String name, String value, boolean[] flags);

  void processEvents();

  void interrupt();

  void reset();
}
