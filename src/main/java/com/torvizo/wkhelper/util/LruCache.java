/*
 * An access-ordered map with hit and miss counters. get records a hit or a miss under the instance
 * lock, and toString reports the counts and hit rate under the same lock.
 */
package com.torvizo.wkhelper.util;

import java.util.LinkedHashMap;

public final class LruCache<K, V> {
    private int maxSize = 10;
    private int hitCount;
    private int missCount;

    /**
     * The true flag selects access order, so each successful get moves its entry to the
     * most-recent end.
     */
    private final LinkedHashMap<K, V> map = new LinkedHashMap<K, V>(0, 0.75f,
            true);

    public final V get(K key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }

        synchronized (this) {
            V mapValue = map.get(key);
            // A null value counts as a miss, because the lookup cannot tell it from an absent key.
            if (mapValue != null) {
                hitCount++;
                return mapValue;
            }
            missCount++;
        }
        return null;
    }

    /**
     * Returns a string containing a concise, human-readable description of this
     * cache's stats.
     */
    @Override
    public final synchronized String toString() {
        int accesses = hitCount + missCount;
        // Uses integer division: 1 hit and 2 misses give 33. With no accesses the rate is 0
        // instead of dividing by zero.
        int hitPercent = accesses != 0 ? (100 * hitCount / accesses) : 0;
        return String
                .format("LruCache[maxSize=%d,hits=%d,misses=%d,hitRate=%d%%]",
                        maxSize, hitCount, missCount, hitPercent);
    }

}
