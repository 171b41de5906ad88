package VelreBex;

/**
 * The resolver a DNS-over-HTTPS transport works for: its server, the query's form and the
 * handler of each response.
 */
public interface DohResolver
{
  int getTimeout();

  /** 0: RFC 8484 POST, 1: RFC 8484 GET, 2: the JSON API. */
  int getRequestFormat();

  String getServerUrl();

  String getQueryName();

  String getQueryType();

  void processResponse(byte[] response, String address, int txId);
}
