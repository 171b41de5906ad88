package VelreBex;

import java.util.Vector;

/**
 * Settings kept as named profiles, each a text value.
 */
abstract class SettingsBase extends RequestBody
{
  /** The name the settings go by. */
  protected String name;

  /** The settings narrowed to the profiles that match the filter. */
  public abstract RequestBody forProfile(String profile, boolean readOnly);

  /** The profile's value, or null when there is none. */
  public abstract String getProfile(String profileName, boolean allowFallback) throws OperationException;

  /** The names of the profiles that match the wildcard filter. */
  public abstract Vector listProfiles(String profileFilter, boolean allowFallback);
}
