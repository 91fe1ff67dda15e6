/*
 * Static date helpers that format and parse times with SimpleDateFormat in the Chinese locale,
 * convert numeric timestamps, and choose a chat-style label for a message time. Each call builds
 * its own formatter, so none is shared between calls.
 */
package core.eamp.cc.base.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtil {

    /**
     * 过了这个钟点（24小时制）即为下班之后
     */
    private static final int SPECIFIED_HOUR = 17;

    /**
     * 两个时间相差的秒数
     */
    public static long getDiffByDate(Date start, Date end) {
        // Integer division truncates toward zero: 1999 ms gives 1, -1999 ms gives -1.
        return (end.getTime() - start.getTime()) / 1000;
    }

    public static Long DoubleToLong(Double value) {
        // Drops any fractional part; null stays null.
        return value == null ? null : value.longValue();
    }

    public static Date double2Date(Double value) {
        // Reads the value as epoch milliseconds; it must not be null, since unboxing it throws.
        return new Date(value.longValue());
    }

    public static String getCurrentDate() {
        return format(new Date(), "yyyy-MM-dd");
    }

    public static String getFormatDateYMDString(Date date) {
        return format(date, "yyyyMMdd");
    }

    public static String getHHMMSSByTime(long time) {
        return format(new Date(time), "HH:mm:ss");
    }

    public static String getTimeFormat(long time, String pattern) {
        return format(new Date(time), pattern);
    }

    public static String getFormatDateTime(Date date, String pattern) {
        return format(date, pattern);
    }

    public static String getTimeFormat(String time, String pattern) {
        if (StrUtils.isBlank(time)) {
            return "";
        }
        // Blank input, including the text "null", gives ""; other text must be whole epoch
        // milliseconds or parseLong throws NumberFormatException.
        return getTimeFormat(Long.parseLong(time), pattern);
    }

    public static long stringToLong(String time, String pattern) throws ParseException {
        // Parsed in the device's default time zone; text not matching the pattern throws
        // ParseException.
        return new SimpleDateFormat(pattern, Locale.CHINA).parse(time).getTime();
    }

    /**
     * 消息时间：今天只显示时分，昨天显示"昨天 时分"，今年显示月日，更早显示年月日
     */
    public static String getMessageTimestamp(Context context, long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        // The year check comes first, so a time from December 31 viewed on January 1 shows the
        // full date, not the yesterday label.
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            return format(then.getTime(), "yyyy-MM-dd HH:mm");
        }
        // Day-of-year difference within one year: 0 is today, 1 is yesterday, and anything else,
        // including a future time giving a negative value, shows month and day.
        int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
        if (days == 0) {
            return format(then.getTime(), "HH:mm");
        } else if (days == 1) {
            return "昨天 " + format(then.getTime(), "HH:mm");
        }
        return format(then.getTime(), "MM-dd HH:mm");
    }

    public static boolean isCurrentAfterSpecifiedTime() {
        // True from 17:00 through 23:59 local time.
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= SPECIFIED_HOUR;
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }
}
