/*
 * Holds one instant, the moment of creation by default, which can be replaced by a yyyy-MM-dd date
 * and compared with another instant in whole days.
 */
package PribeVio.tools;

import PribeVio.license.key.CMyException;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期时间
 */
public class CMyDateTime {
    /**
     * 日期差的单位：天
     */
    public static final int DAY = 3;

    private Date date = new Date();

    public static CMyDateTime now() {
        return new CMyDateTime();
    }

    /**
     * @param strDate 日期串 yyyy-MM-dd
     * @param format 格式，0为 yyyy-MM-dd
     */
    public void setDateWithString(String strDate, int format) throws CMyException {
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            // Strict parsing rejects values such as month 13 or day 32 instead of rolling them
            // over into the next month or year.
            df.setLenient(false);
            date = df.parse(strDate);
        } catch (Exception e) {
            throw new CMyException(1, "日期格式错误：" + strDate);
        }
    }

    /**
     * 本日期减去另一日期
     * @param unit 单位，3为天
     * @param other 另一日期
     */
    public long dateDiff(int unit, CMyDateTime other) {
        if (unit != DAY) throw new IllegalArgumentException("不支持的单位：" + unit);
        // Integer division truncates toward zero, so 36 hours apart gives 1 and minus 36 hours
        // gives -1.
        return (date.getTime() - other.date.getTime()) / (24L * 3600 * 1000);
    }
}
