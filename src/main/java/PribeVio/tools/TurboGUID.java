package PribeVio.tools;

import java.security.SecureRandom;
import java.util.Random;
import java.util.UUID;

/**
 * 生成全局唯一标识串
 */
public class TurboGUID {
    private static final Random random = new Random();
    private static final SecureRandom secureRandom = new SecureRandom();

    private final String guid;

    public TurboGUID() {
        this(false);
    }

    /**
     * @param secure 是否使用安全随机数
     */
    public TurboGUID(boolean secure) {
        byte[] bytes = new byte[16];
        (secure ? secureRandom : random).nextBytes(bytes);
        bytes[6] = (byte) ((bytes[6] & 0x0f) | 0x40);
        bytes[8] = (byte) ((bytes[8] & 0x3f) | 0x80);
        long high = 0, low = 0;
        for (int i = 0; i < 8; i++) high = (high << 8) | (bytes[i] & 0xff);
        for (int i = 8; i < 16; i++) low = (low << 8) | (bytes[i] & 0xff);
        guid = new UUID(high, low).toString().toUpperCase();
    }

    public String toString() {
        return guid;
    }
}
