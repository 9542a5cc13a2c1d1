/*
 * Stand-in for the platform's distributed cache: values in memory, each until its timeout.
 */
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DistributeSessionlessCache {

    private final Map<String, Object[]> entries = new ConcurrentHashMap<>();

    public void put(String key, Object value) {
        entries.put(key, new Object[]{value, Long.MAX_VALUE});
    }

    public void put(String key, Object value, int timeoutSeconds) {
        entries.put(key, new Object[]{value, System.currentTimeMillis() + timeoutSeconds * 1000L});
    }

    /**
     * The value under the key, null when there is none or its timeout has passed.
     */
    public Object get(String key) {
        Object[] entry = entries.get(key);
        if (entry == null || (Long) entry[1] < System.currentTimeMillis()) {
            entries.remove(key);
            return null;
        }
        return entry[0];
    }
}
