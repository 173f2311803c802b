/*
 * Keeps one KeyedCache per outer key in a process-wide instance. getList holds this object's lock
 * while it finds or creates the KeyedCache for the outer key, then asks that cache for the list
 * under the inner key. Caches are created on first use and never removed.
 */
package app.ads3;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdCacheManager {
    public final Map<String, KeyedCache> cacheMap = new HashMap<>();

    public AdCacheManager() {
    }

    public static AdCacheManager getInstance() {
        return AdCacheManager.SingletonHolder.getInstance();
    }

    public synchronized List getList(String cacheKey, String subKey) {
        KeyedCache cache = getOrCreateCache(cacheKey);
        return cache.getList(subKey);
    }

    /**
     * This method takes no lock of its own, so only calls made through getList are serialized on
     * the shared HashMap.
     */
    public final KeyedCache getOrCreateCache(String cacheKey) {
        KeyedCache cache = (KeyedCache) cacheMap.get(cacheKey);
        if (cache == null) {
            cache = new KeyedCache(cacheKey);
            cacheMap.put(cacheKey, cache);
        }
        return cache;
    }

    public abstract static class SingletonHolder {
        public static final AdCacheManager instance = new AdCacheManager();

        public static AdCacheManager getInstance() {
            return SingletonHolder.instance;
        }
    }
}
