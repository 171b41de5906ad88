package VelreBex;

import java.util.Map;

/**
 * FEATUREEXTACK (0xAE): the data the server acknowledged each requested feature with, by id.
 */
public class FeatureExtAckToken extends Element
{
  public final Map<Integer, byte[]> features;

  public FeatureExtAckToken(Map<Integer, byte[]> features)
  {
    super(174);
    this.features = features;
  }

  /**
   * The Always Encrypted version the server acknowledged (feature COLUMNENCRYPTION), or -1.
   */
  public long getValue()
  {
    byte[] data = features.get(4);
    return data == null || data.length == 0 ? -1 : data[0] & 0xFF;
  }
}
