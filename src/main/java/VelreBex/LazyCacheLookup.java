/*
 * Implements CacheLookup by sending each key to its own CacheLookup, which is created on first use
 * from the key's definition string through CacheFactory and then kept in a concurrent map. For
 * keys that have no definition, get returns null and set, add and remove do nothing. contains
 * checks only the definitions, so it never creates anything.
 */
package VelreBex;

import java.util.HashMap;

/**
 * Loads any caches lazily.
 */
class LazyCacheLookup implements CacheLookup
{
    /**
     * The lock is static, so creation is serialized across every LazyCacheLookup instance, not
     * just within one.
     */
    private final static Object lock = new Object();

    private ConnectionContext context;
    private CacheFactory loader = new CacheFactory();
    private HashMap<String, String> definitions;
    private java.util.Map<String, CacheLookup> cache = new java.util.concurrent.ConcurrentHashMap<String, CacheLookup>();

    LazyCacheLookup(ConnectionContext context, HashMap<String, String> definitions)
    {
        this.context = context;
        this.definitions = definitions;
    }

    private CacheLookup load(String key) throws Exception
    {
        // Lock-free fast path. The repeated check inside the lock covers two threads that both
        // miss here, so create runs at most once per key per instance. If create throws, nothing
        // is stored and the next call tries again.
        if (cache.containsKey(key))
            return cache.get(key);
        synchronized (lock)
        {
            if (cache.containsKey(key))
                return cache.get(key);
            else if (!definitions.containsKey(key))
                return null;
            else
            {
                // The created lookup receives the key and its definition. Callers then pass that
                // same key to the lookup's get, set, add or remove.
                CacheLookup item = loader.create(context, key, definitions.get(key));
                cache.put(key, item);
                return item;
            }
        }
    }

    @Override
    public boolean contains(String key) throws Exception
    {
        return definitions.containsKey(key);
    }

    @Override
    public String get(String key) throws Exception
    {
        CacheLookup item = load(key);
        if (item != null)
            return item.get(key);
        else
            return null;
    }

    @Override
    public void set(String key, String value) throws Exception
    {
        CacheLookup item = load(key);
        if (item != null)
            item.set(key, value);
    }

    @Override
    public void add(String key, int amount) throws Exception
    {
        CacheLookup item = load(key);
        if (item != null)
            item.add(key, amount);
    }


    @Override
    public void remove(String key) throws Exception
    {
        CacheLookup item = load(key);
        if (item != null)
            item.remove(key);
    }


}
