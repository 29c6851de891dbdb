/*
 * One shared converter turns simplified Chinese into traditional with OpenCC4j, then encodes the
 * result as Big5 bytes.
 */
package PribeVio.tools;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

/**
 * 简体中文转为繁体中文的Big5编码
 */
public class GB2Big5 {
    private static GB2Big5 singleton = new GB2Big5();

    private GB2Big5() {
    }

    public static GB2Big5 getInstance() {
        return singleton;
    }

    /**
     * @param src 简体中文
     * @return 繁体中文的Big5字节
     */
    public byte[] gb2big5(String src) throws Exception {
        return ZhConverterUtil.toTraditional(src).getBytes("BIG5");
    }
}
