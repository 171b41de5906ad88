package VelreBex;

/**
 * The provider's settings under the name the query processors use: ProviderConfig.
 */
final class SettingsRegistry
{
  static final ProviderConfig instance = ProviderConfig.instance;

  private SettingsRegistry()
  {
  }
}
