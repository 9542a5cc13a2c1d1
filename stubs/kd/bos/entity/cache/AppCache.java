/*
 * Stand-in for the platform's application cache: one in-memory region per name.
 */
package kd.bos.entity.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.cache.DistributeSessionlessCache;

public class AppCache {

    private static final Map<String, AppCache> REGIONS = new ConcurrentHashMap<>();

    private final DistributeSessionlessCache cache = new DistributeSessionlessCache();

    private AppCache() {
    }

    public static AppCache get(String region) {
        return REGIONS.computeIfAbsent(region, name -> new AppCache());
    }

    public <T> T get(String key, Class<T> type) {
        return type.cast(cache.get(key));
    }

    public void put(String key, Object value) {
        cache.put(key, value);
    }
}
