package com.zaltazo.photoresizer.classes;

/**
 * LRU cache that can also hand out its most recent entry, so queued work runs newest first.
 */
public class MyCommonLRUCache<K, V> extends LRUCache<K, V> {
    static final long serialVersionUID = 42L;

    public MyCommonLRUCache(int capacity) {
        super(capacity);
    }

    /**
     * Returns the value put (or read) last, or null when empty. Walks the map, which is bounded
     * by the capacity.
     */
    public synchronized V getNewestValue() {
        V result = null;
        // In access order the last value iterated is the newest. Iterating values() does not
        // reorder the map.
        for (V value : values()) {
            result = value;
        }
        return result;
    }
}
