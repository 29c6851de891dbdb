/*
 * Keeps online users in one process-wide Hashtable under caller-supplied keys. Each lookup
 * refreshes the entry's visit time, and an entry that has been idle longer than the timeout is
 * removed when it is next looked up.
 */
package PribeVio.user;

import java.util.Hashtable;

public class OnlineUserFactory {
    // OnlineUserFactory是个Singleton.
    private static OnlineUserFactory singleton = null;

    // cacheMap 用以存放在线用户信息的容器.
    private Hashtable cacheMap = new Hashtable();

    /**
     * The instance is created on the first call, and every later call returns that same object.
     */
    public static OnlineUserFactory getInstance() {
        if (singleton == null)
            singleton = new OnlineUserFactory();
        return singleton;
    }

    private OnlineUserFactory() {
    }

    // 使用给定的KEY增加在线用户
    public void addOnlineUser(String key, String UserName) {
        // Adding under an existing key replaces the old entry and restarts its visit time.
        cacheMap.put(key, new OnlineUser(UserName));
    }

    // 取得缓存中的用户信息，超时时间为一小时
    public OnlineUser getOnlineUser(String key) {
        return getOnlineUser(key, 3600000L);
    }

    // 取得缓存中的对象，如果已经过期则删除并返回null，否则更新访问时间.
    public OnlineUser getOnlineUser(String key, long intervalTime) {
        // An interval of zero or less turns expiry off. With the one-hour default, an entry last
        // seen 3,600,001 ms ago is removed and null is returned. A hit stamps the current time, so
        // idle time counts from the latest lookup.
        OnlineUser cacheUser = (OnlineUser) cacheMap.get(key);
        if (cacheUser == null) {
            return null;
        } else if (intervalTime > 0
                && System.currentTimeMillis() - cacheUser.getVistTime() > intervalTime) {
            // 超时，则需要删除。
            removeOnlineUser(key);
            return null;
        }
        cacheUser.setVistTime();
        return cacheUser;
    }

    // 清除指定的缓存.
    public void removeOnlineUser(String key) {
        cacheMap.remove(key);
    }

    // 清楚所有的缓存数据.
    public void removeAllOnlineUser() {
        cacheMap.clear();
    }

    // 输出当前在线人数.
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("************************ ");
        sb.append("当前在线人数：").append(cacheMap.size()).append(" ");
        sb.append("************************");
        return sb.toString();
    }
}
