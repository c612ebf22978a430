/*
 * Converts between "yyyy-MM-dd HH:mm:ss" date strings, epoch-millisecond strings and compact
 * "yyyyMMddHHmmss" strings, using the device's default time zone.
 */
package app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    static {
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    /***
     * 将日期字符串转成时间戳
     *
     * @param date
     *            日期字符串，格式:yyyy-MM-dd HH:mm:ss
     * @return
     */
    public static String toTimestamp(String date) throws ParseException {
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return String.valueOf(dateformat.parse(date).getTime());
    }

    public static String formatTimestamp(String date) {
        SimpleDateFormat sdr = new SimpleDateFormat("yyyyMMddHHmmss");
        // Input must be decimal epoch milliseconds, otherwise NumberFormatException is thrown; for
        // example, "0" in a UTC zone gives "19700101000000".
        long lcc = Long.valueOf(date).longValue();
        return sdr.format(new Date(lcc));
    }

}
