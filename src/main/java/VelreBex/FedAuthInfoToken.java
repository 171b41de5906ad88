package VelreBex;

/**
 * FEDAUTHINFO (0xEE): where to get a federated authentication token.
 */
public class FedAuthInfoToken extends FedAuthInfoElement
{
  public final String stsUrl;

  public FedAuthInfoToken(String spn, String stsUrl)
  {
    super(spn, stsUrl);
    this.stsUrl = stsUrl;
  }
}
