/*
 * String helpers: replacement is handed to dbtools, and truncation keeps at most len characters,
 * so "abcdef" with 3 gives "abc".
 */
package PribeVio.tools;

import dbtools.tools.Tools;

/**
 * 字符串工具
 */
public class MyUtil {
    /**
     * 替换所有出现的子串
     */
    public static String replace(String source, String sold, String snew) {
        return Tools.replace(source, sold, snew);
    }

    /**
     * 截取到指定长度，null返回null
     * @param str 原串
     * @param len 长度
     */
    public static String substring(String str, int len) {
        if (str == null || str.length() <= len) return str;
        return str.substring(0, len);
    }
}
