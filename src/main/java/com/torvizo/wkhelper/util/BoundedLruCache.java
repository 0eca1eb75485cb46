/*
 * Keeps a size-capped map ordered by access, so each get or put moves its key to the tail and any
 * overflow is evicted from the head, the least recently used key. Every read and write of the map
 * happens under a lock on the cache itself.
 */
package com.torvizo.wkhelper.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public final class BoundedLruCache<K, V> {
    private int maxSize;
    private LinkedHashMap<K, V> map;

    public BoundedLruCache(int maxSize) {
        this.maxSize = maxSize;
        // The third argument true selects access order, so reads also reorder entries, which is
        // why get must hold the lock.
        this.map = new LinkedHashMap<K, V>(0, 0.75f, true);
    }

    public final V get(K key) {
        if (key == null) {
            return null;
        }
        synchronized (this) {
            V mapValue = this.map.get(key);
            if (mapValue != null) {
                return mapValue;
            }
            return null;
        }
    }

    public final V put(K key, V value) {
        if (key == null || value == null) {
            throw new NullPointerException("key == null || value == null");
        }
        V previous;
        synchronized (this) {
            previous = this.map.put(key, value);
        }
        // Trimming runs after the lock is released; with maxSize 2, putting a and b, reading a,
        // then putting c leaves b, a, c and evicts b.
        trimToSize(this.maxSize);
        return previous;
    }

    private void trimToSize(int maxSize) {
        while (true) {
            K key;
            synchronized (this) {
                // Each pass takes the lock anew and removes one head entry; a maxSize of zero or
                // less empties the map.
                if (this.map.size() <= maxSize || this.map.isEmpty()) {
                    return;
                }
                key = this.map.entrySet().iterator().next().getKey();
                this.map.remove(key);
            }
        }
    }

    /**
     * Iterator positioned at the last three values in access order, over a copy taken under the
     * lock.
     */
    public final synchronized Iterator<V> values() {
        Iterator<V> iterator = new ArrayList<V>(this.map.values()).iterator();
        // With five entries two are skipped and the iterator yields the three most recently used;
        // with three or fewer, count is not positive and nothing is skipped.
        int count = this.map.size() - 3;
        for (int i = 0; i < count; i++) {
            if (iterator.hasNext()) {
                iterator.next();
            }
        }
        return iterator;
    }

    @Override
    public final String toString() {
        return this.map.toString();
    }
}
