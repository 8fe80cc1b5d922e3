package com.ximalaya.ting.android.framework.util2;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Texts of the list rows and the player: counts, play times, dates and sizes.
 */
public class FileSizeFormatter {

    /**
     * A count as shown in lists: 9999 stays "9999", 12345 gives "1.2万", 300000000 gives "3亿".
     * The decimal is cut, not rounded, so a count is never shown larger than it is.
     */
    public static String formatCount(long count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        DecimalFormat df = new DecimalFormat("0.#");
        df.setRoundingMode(RoundingMode.DOWN);
        if (count < 100000000) {
            return df.format(count / 10000d) + "万";
        }
        return df.format(count / 100000000d) + "亿";
    }

    /**
     * A play time in seconds as "mm:ss"; minutes go past 59 ("75:03"). A negative time counts as 0.
     */
    public static String formatTime(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * A moment in epoch milliseconds as "yyyy-MM-dd"; 0 or less (unknown) gives "".
     */
    public static String formatTime(long timeMillis) {
        if (timeMillis <= 0) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(timeMillis));
    }

    /**
     * A track's length in seconds, as formatTime(int).
     */
    public static String formatDuration(int seconds) {
        return formatTime(seconds);
    }

    /**
     * How far a track was played, in percent of its length ("35%"); with no known length, the
     * position as "mm:ss".
     */
    public static String formatProgress(int positionSeconds, int durationSeconds) {
        if (durationSeconds <= 0) {
            return formatTime(positionSeconds);
        }
        long percent = Math.max(0, Math.min(100, positionSeconds * 100L / durationSeconds));
        return percent + "%";
    }

    /**
     * Bytes as megabytes with one decimal, without the unit ("12.3"); callers add "M".
     */
    public static String formatSize(double bytes) {
        return new DecimalFormat("0.0").format(toMegabytes(bytes));
    }

    /**
     * Bytes as megabytes, rounded to one decimal.
     */
    public static double toMegabytes(double bytes) {
        return Math.round(bytes / 1024 / 1024 * 10) / 10d;
    }
}
