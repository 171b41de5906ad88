package VelreBex;

/**
 * Listener of a DNS-over-HTTPS transport.
 */
public interface DohEventListener
{
  void onError(int code, String message);

  void onResponse(String host, int port, String message);

  void onTransfer(String host, int port, byte[] data, String type, String name, String value, boolean[] flags);
}
