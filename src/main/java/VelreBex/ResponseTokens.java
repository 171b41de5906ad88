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

  public ResponseTokens(LoginAckToken loginAck, List<ErrorToken> errors, List<EnvChangeToken> envChanges, FeatureExtAckToken featureExtAck)
  {
    this.loginAck = loginAck;
    this.errors = errors;
    this.envChanges = envChanges;
    this.featureExtAck = featureExtAck;
  }
}
