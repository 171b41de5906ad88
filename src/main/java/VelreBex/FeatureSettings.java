package VelreBex;

/**
 * The provider's capability settings in effect (CURRENT), as the column value collector reads them.
 */
final class FeatureSettings
{
  static final ProviderConfig CURRENT = ProviderConfig.instance;
}
