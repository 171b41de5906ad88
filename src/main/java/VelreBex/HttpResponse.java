package VelreBex;

/**
 * The element a constructed [0] token carries, kept as read.
 */
public class HttpResponse extends AsnField
{
  public HttpResponse() { this.tag = 0x30; }
}
