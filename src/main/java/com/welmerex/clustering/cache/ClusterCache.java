/*
 * Wraps a ClusterSource with an LRU cache of cluster sets keyed by whole zoom level, holding at
 * most five levels. getSet truncates the zoom, loads that level through loadSet, and starts
 * background threads that preload the levels just above and below. Every change, item update or
 * reload goes to the wrapped source first and then clears the whole cache.
 */
package com.welmerex.clustering.cache;

import android.util.LruCache;

import com.welmerex.clustering.ClusterChange;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ClusterCache implements ClusterSource {
    private final ClusterSource source;
    private final LruCache cache = new LruCache(5);
    private final ReadWriteLock lock = new ReentrantReadWriteLock();

    public ClusterCache(ClusterSource source) {
        this.source = source;
    }

    /**
     * The read lock serves hits. On a miss the slot is checked again under the write lock, because
     * another thread, such as a prefetch, may have filled it between the two locks.
     */
    Set loadSet(int pos) {
        lock.readLock().lock();
        Set set = (Set) cache.get(pos);
        lock.readLock().unlock();

        if (set == null) {
            lock.writeLock().lock();
            set = (Set) cache.get(pos);
            if (set == null) {
                set = source.getSet(pos);
                cache.put(pos, set);
            }
            lock.writeLock().unlock();
        }
        return set;
    }

    private void evictAll() {
        lock.writeLock().lock();
        try {
            cache.evictAll();
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public Set getSet(double atZoom) {
        // The cast truncates toward zero, so zoom 3.7 uses level 3 and prefetches levels 4 and 2.
        int pos = (int) atZoom;
        Set set = loadSet(pos);

        // Prefetch neighbors if needed
        if (cache.get(pos + 1) == null)
            new Thread(new PrefetchTask(this, pos + 1)).start();

        if (cache.get(pos - 1) == null)
            new Thread(new PrefetchTask(this, pos - 1)).start();

        return set;
    }

    @Override
    public void applyChange(ClusterChange change) {
        source.applyChange(change);
        evictAll();
    }

    @Override
    public void applyItems(Collection items) {
        source.applyItems(items);
        evictAll();
    }

    @Override
    public boolean reload() {
        source.reload();
        evictAll();
        return source.reload();
    }


}
