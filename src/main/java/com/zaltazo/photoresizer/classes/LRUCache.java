package com.zaltazo.photoresizer.classes;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Map in access order that drops its least recently used entry once it holds more than
 * mCapacity entries.
 */
public class LRUCache<A, B> extends LinkedHashMap<A, B> {
    static final long serialVersionUID = 40L;

    protected int mCapacity;

    public LRUCache(int capacity) {
        // true selects access order: a get also counts as a use and makes the entry newest.
        super(capacity + 1, 0.75f, true);
        mCapacity = capacity;
    }

    public int getCapacity() {
        return mCapacity;
    }

    // Synchronized on the map itself, the lock its users take around every other access, so a put
    // made outside that lock (ThumbnailsManager.onBitmapInserted) cannot interleave with them.
    @Override
    public synchronized B put(A key, B value) {
        return super.put(key, value);
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<A, B> eldest) {
        // Checked after each put. With capacity 3, the fourth distinct key evicts the least
        // recently used entry.
        return size() > mCapacity;
    }
}
