/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 16-byte digest as 32 uppercase hex
 * digits.
 */
package PribeVio.tools;

import java.security.MessageDigest;

/**
 * MD5 摘要，用于保存和比较用户密码
 */
public class MD5 {
    /**
     * 字符串的MD5摘要
     * @param inbuf 原文
     * @return 32位大写十六进制串
     */
    public String getMD5ofStr(String inbuf) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(inbuf.getBytes("UTF-8"));
            StringBuffer hex = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // Writes the high nibble first; the 0x0f mask drops the sign bits, so byte 0xAF
                // (-81) yields 'A' and then 'F'.
                hex.append(Character.toUpperCase(Character.forDigit((digest[i] >> 4) & 0x0f, 16)));
                hex.append(Character.toUpperCase(Character.forDigit(digest[i] & 0x0f, 16)));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
