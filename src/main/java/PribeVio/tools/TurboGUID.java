/*
 * Wraps one random UUID, made and uppercased at construction; toString returns that same value on
 * every call.
 */
package PribeVio.tools;

import java.util.UUID;

/**
 * 生成全局唯一标识串
 */
public class TurboGUID {
    private final String guid = UUID.randomUUID().toString().toUpperCase();

    public TurboGUID() {
    }

    /**
     * @param secure 是否使用安全随机数(总是使用)
     */
    public TurboGUID(boolean secure) {
    }

    public String toString() {
        return guid;
    }
}
