package VelreBex;

/**
 * The keys of the driver-wide settings.
 */
public enum SettingKey
{
  SourceDatetimeStringFormat
}
