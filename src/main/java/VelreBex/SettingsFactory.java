package VelreBex;

/**
 * Makes the settings store of an HTTP session (the blob uploader's).
 */
final class SettingsFactory
{
    private SettingsFactory() { }

    static SettingsStore create()
    {
        return new SettingsStore();
    }
}
