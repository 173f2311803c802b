/*
 * Groups AdQueue instances under one outer key and creates each queue on first use. getList
 * returns the queue's taken ads under this cache's lock.
 */
package app.ads3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyedCache {

    public final String key;
    public final Map<String, AdQueue> entries = new HashMap<>();

    public KeyedCache(String key) {
        this.key = key;
    }

    public synchronized List getList(String queueKey) {
        ArrayList result = new ArrayList();
        // A null key returns a new empty list before any queue is created, so no null entry ever
        // goes into entries.
        if (queueKey == null) {
            return result;
        }
        AdQueue queue = getOrCreateEntry(queueKey);
        return queue.takeAds();
    }

    public final AdQueue getOrCreateEntry(String queueKey) {
        AdQueue queue = (AdQueue) entries.get(queueKey);
        if (queue == null) {
            queue = new AdQueue(queueKey);
            entries.put(queueKey, queue);
        }
        return queue;
    }
}
