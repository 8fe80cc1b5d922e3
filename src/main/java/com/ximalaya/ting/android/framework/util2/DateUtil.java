package com.ximalaya.ting.android.framework.util2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Countdown and date texts of the discount and free-listening activities.
 */
public class DateUtil {

    private static final long SECOND = 1000;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * A time span as "1天2小时3分钟", with "4秒" added when showSeconds is set. Zero parts are left
     * out and what is below the last shown unit is dropped, e.g. 90 s gives "1分钟". A span
     * shorter than that unit gives "0分钟" (or "0秒").
     */
    public static String formatDuration(long millis, boolean showSeconds) {
        if (millis < 0) {
            millis = 0;
        }
        long days = millis / DAY;
        long hours = millis % DAY / HOUR;
        long minutes = millis % HOUR / MINUTE;
        long seconds = millis % MINUTE / SECOND;
        StringBuilder sb = new StringBuilder();
        if (days > 0) {
            sb.append(days).append("天");
        }
        if (hours > 0) {
            sb.append(hours).append("小时");
        }
        if (minutes > 0) {
            sb.append(minutes).append("分钟");
        }
        if (showSeconds && seconds > 0) {
            sb.append(seconds).append("秒");
        }
        if (sb.length() == 0) {
            sb.append(showSeconds ? "0秒" : "0分钟");
        }
        return sb.toString();
    }

    /**
     * Time left before something starts: as formatDuration, but rounded up to the last shown unit,
     * so 30 s left gives "1分钟" rather than "0分钟".
     */
    public static String formatRemaining(long millis, boolean showSeconds) {
        long unit = showSeconds ? SECOND : MINUTE;
        if (millis > 0) {
            millis += unit - 1;
        }
        return formatDuration(millis, showSeconds);
    }

    /**
     * "M月d日 HH:mm", e.g. "3月8日 10:00".
     */
    public static String formatDate(Date date) {
        return new SimpleDateFormat("M月d日 HH:mm", Locale.getDefault()).format(date);
    }

    /**
     * The hour of day, two digits: "09", "20".
     */
    public static String getHour(Date date) {
        return new SimpleDateFormat("HH", Locale.getDefault()).format(date);
    }

    public static boolean isSameDay(Date date1, Date date2) {
        if (date1 == null || date2 == null) {
            return false;
        }
        Calendar c1 = Calendar.getInstance();
        c1.setTime(date1);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(date2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }
}
