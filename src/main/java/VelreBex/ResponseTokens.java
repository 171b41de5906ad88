package VelreBex;

import java.util.List;

/**
 * The tokens of a login response that the session acts on.
 */
public class ResponseTokens
{
  public final LoginAckToken loginAck;
  public final List<ErrorToken> errors;
  public final List<EnvChangeToken> envChanges;
  public final FeatureExtAckToken featureExtAck;
  /** The SSPI token (0xED) of an integrated login: the server's challenge, or null. */
  public final RawBytesToken sspi;

  public ResponseTokens(LoginAckToken loginAck, List<ErrorToken> errors, List<EnvChangeToken> envChanges, FeatureExtAckToken featureExtAck, RawBytesToken sspi)
  {
    this.loginAck = loginAck;
    this.errors = errors;
    this.envChanges = envChanges;
    this.featureExtAck = featureExtAck;
    this.sspi = sspi;
  }
}
