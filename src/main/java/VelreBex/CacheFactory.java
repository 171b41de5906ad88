package VelreBex;

/** Creates the cache a definition names: a store held in memory for the connection. */
class CacheFactory
{
    public CacheLookup create(ConnectionContext context, String name, String definition) {
        final java.util.Map<String, String> values = new java.util.concurrent.ConcurrentHashMap<String, String>();
        return new CacheLookup() {
            public boolean contains(String key) { return values.containsKey(key); }
            public String get(String key) { return values.get(key); }
            public void set(String key, String value) { values.put(key, value); }
            public void add(String key, int amount) {
                values.merge(key, String.valueOf(amount), (a, b) -> String.valueOf(Long.parseLong(a) + Long.parseLong(b)));
            }
            public void remove(String key) { values.remove(key); }
        };
    }
}
