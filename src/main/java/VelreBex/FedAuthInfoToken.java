package VelreBex;

/**
 * FEDAUTHINFO (0xEE): where to get a federated authentication token.
 */
public class FedAuthInfoToken extends Element
{
  public final String spn;
  public final String stsUrl;

  public FedAuthInfoToken(String spn, String stsUrl)
  {
    super(238);
    this.spn = spn;
    this.stsUrl = stsUrl;
  }
}
