package VelreBex;

public interface PropertySource {

    /**
     * Instructs the property source to reload.
     */
    void reload();

    /**
     * Gets a property from the property source.
     *
     * @param connectionProperty The property to look up.
     * @return The property value.
     */
    Object getProperty(ConnectionProperty connectionProperty);

}
