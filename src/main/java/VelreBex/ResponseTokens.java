package VelreBex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The tokens of a login response that the session acts on.
 */
public class ResponseTokens extends TdsResponse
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

  /**
   * The features the server acknowledged (FEATUREEXTACK), each with its data.
   */
  @Override
  ArrayList<FeatureAckOption> getOptions()
  {
    ArrayList<FeatureAckOption> options = new ArrayList<FeatureAckOption>();
    if (featureExtAck != null)
    {
      for (Map.Entry<Integer, byte[]> feature : featureExtAck.features.entrySet())
      {
        options.add(new FeatureAckOption(feature.getKey(), feature.getValue()));
      }
    }
    return options;
  }
}
