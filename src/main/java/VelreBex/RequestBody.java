package VelreBex;

/**
 * The named values a feed request sends (as a form body for POST and PUT).
 */
public class RequestBody extends SettingsStore
{
}
