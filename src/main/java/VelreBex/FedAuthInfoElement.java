package VelreBex;

/**
 * FEDAUTHINFO as the FEDAUTH login reads it: the SPN and the STS URL it gets the token from
 * ({@link FedAuthInfoToken}).
 */
public class FedAuthInfoElement extends Element
{
  public final String spn;
  public final String authorizationUrl;

  public FedAuthInfoElement(String spn, String authorizationUrl)
  {
    super(238);
    this.spn = spn;
    this.authorizationUrl = authorizationUrl;
  }
}
