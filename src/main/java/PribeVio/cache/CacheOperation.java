/*
 * Keeps one process-wide key-to-object cache and records when each key was put. Reads expire an
 * entry against a caller-supplied modification time and a lifetime in seconds. Both reads and
 * writes do nothing unless Config.UseCache is the string "true".
 */
package PribeVio.cache;

import PribeVio.tools.Config;

import java.util.Hashtable;

/**
 * 系统缓存，单例，按键保存对象；Config.UseCache 为 true 时起作用
 */
public class CacheOperation {
    private static CacheOperation singleton = new CacheOperation();

    // 缓存的对象
    private Hashtable cacheMap = new Hashtable();

    // 对象放入缓存的时间
    private Hashtable cacheTime = new Hashtable();

    private CacheOperation() {
    }

    public static CacheOperation getInstance() {
        return singleton;
    }

    /**
     * 取缓存对象，没有、过期或不使用缓存时返回null
     * @param key 键
     * @param lastModified 数据的修改时间(毫秒)，在此之前放入的对象已过期，0为不检查
     * @param seconds 对象的有效秒数，0为一直有效
     * @return Object
     */
    public synchronized Object getCacheData(String key, long lastModified, int seconds) {
        // Any other value, including null, turns every get into a miss.
        if (!"true".equals(Config.UseCache)) return null;
        Long putTime = (Long) cacheTime.get(key);
        if (putTime == null) return null;
        long now = System.currentTimeMillis();
        // Example: put at 10000 ms, seconds = 5, read at 16000 ms: 6000 > 5000, so the entry is
        // removed and null returned. An entry put before lastModified is dropped the same way.
        if ((lastModified > 0 && putTime.longValue() < lastModified)
                || (seconds > 0 && now - putTime.longValue() > seconds * 1000L)) {
            removeCacheData(key);
            return null;
        }
        return cacheMap.get(key);
    }

    // 加入缓存
    public synchronized void addCacheData(String key, Object value) {
        // Null values are never stored, so a null from getCacheData always means a miss.
        if (!"true".equals(Config.UseCache) || value == null) return;
        cacheMap.put(key, value);
        cacheTime.put(key, Long.valueOf(System.currentTimeMillis()));
    }

    // 清除指定的缓存
    public synchronized void removeCacheData(String key) {
        cacheMap.remove(key);
        cacheTime.remove(key);
    }
}
