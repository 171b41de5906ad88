package VelreBex;

/** Builds a row of default values by column name. */
class DefaultRowBuilder
{
    private final SettingsStore row = new SettingsStore();

    protected void put(String name, String value) {
        row.put(name, value);
    }

    protected void put(String name, int value) {
        row.put(name, String.valueOf(value));
    }

    public SettingsStore build() throws Exception {
        return row;
    }
}
