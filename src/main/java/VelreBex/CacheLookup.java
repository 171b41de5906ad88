package VelreBex;

/** A named cache of string values. */
interface CacheLookup
{
    boolean contains(String key) throws Exception;

    String get(String key) throws Exception;

    void set(String key, String value) throws Exception;

    void add(String key, int amount) throws Exception;

    void remove(String key) throws Exception;
}
