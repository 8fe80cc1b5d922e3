/*
 * Fixes the exact texts FileSizeFormatter, StorageUtil.formatSize and DateUtil return. Counts
 * switch to 万 and 亿 and are cut, never rounded up. Seconds become mm:ss, a millisecond moment
 * becomes a date, and sizes become megabytes or the fitting unit. Durations leave out zero parts.
 * Moments are built with GregorianCalendar in the default time zone, so the expected dates are
 * local ones.
 */
package com.ximalaya.ting.android.framework.util2;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The texts list rows, the player and the activity toasts show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileSizeFormatterTest {

    @Test
    public void countsSwitchToWanAndYiWithoutRoundingUp() {
        assertEquals("9999", FileSizeFormatter.formatCount(9999));
        assertEquals("1.2万", FileSizeFormatter.formatCount(12345));
        // 19999 is 1.9999万, cut to 1.9万 rather than rounded to 2.0万.
        assertEquals("1.9万", FileSizeFormatter.formatCount(19999));
        // 99999999 is 9999.9999万, cut to 9999.9万, so it never reaches 1亿.
        assertEquals("9999.9万", FileSizeFormatter.formatCount(99999999));
        assertEquals("3亿", FileSizeFormatter.formatCount(300000000));
    }

    @Test
    public void playTimesAreMinutesAndSecondsAndMomentsAreDates() {
        assertEquals("00:05", FileSizeFormatter.formatTime(5));
        // Minutes are not carried into hours: 4503 seconds give 75:03.
        assertEquals("75:03", FileSizeFormatter.formatTime(75 * 60 + 3));
        // Calendar months count from 0, so 2 is March.
        long march8 = new GregorianCalendar(2024, 2, 8, 23, 30).getTimeInMillis();
        assertEquals("2024-03-08", FileSizeFormatter.formatTime(march8));
        // A moment of 0 gives an empty string instead of a date.
        assertEquals("", FileSizeFormatter.formatTime(0L));
        assertEquals("35%", FileSizeFormatter.formatProgress(35, 100));
    }

    @Test
    public void sizesAreMegabytesOrTheBestUnit() {
        assertEquals("1.5", FileSizeFormatter.formatSize(1.5 * 1024 * 1024));
        // 300 KB is 0.29296875 MB, and the exact 0.3 expected shows the result is rounded to one
        // decimal.
        assertEquals(0.3, FileSizeFormatter.toMegabytes(300 * 1024), 0);
        assertEquals("512B", StorageUtil.formatSize(512, false));
        assertEquals("1.5KB", StorageUtil.formatSize(1536, false));
        assertEquals("2.0G", StorageUtil.formatSize(2L * 1024 * 1024 * 1024, true));
    }

    @Test
    public void countdownsLeaveOutZeroPartsAndRemainingTimeRoundsUp() {
        long hour = 60 * 60 * 1000;
        // 2 hours, 30 minutes and 59 seconds give "2小时30分钟": leftover seconds are dropped, not
        // rounded.
        assertEquals("2小时30分钟", DateUtil.formatDuration(2 * hour + 30 * 60 * 1000 + 59 * 1000, false));
        // One day and one minute, with zero hours between, leaves the hours part out.
        assertEquals("1天1分钟", DateUtil.formatDuration(24 * hour + 60 * 1000, false));
        // 30 seconds remaining round up to a whole minute, while 0 stays at 0分钟.
        assertEquals("1分钟", DateUtil.formatRemaining(30 * 1000, false));
        assertEquals("0分钟", DateUtil.formatRemaining(0, false));
        Date morning = new GregorianCalendar(2024, 2, 8, 0, 5).getTime();
        Date night = new GregorianCalendar(2024, 2, 8, 23, 55).getTime();
        Date nextDay = new GregorianCalendar(2024, 2, 9, 0, 5).getTime();
        assertTrue(DateUtil.isSameDay(morning, night));
        // 23:55 and 00:05 the next day are ten minutes apart but fall on different days.
        assertFalse(DateUtil.isSameDay(night, nextDay));
        assertEquals("3月8日 23:55", DateUtil.formatDate(night));
        assertEquals("00", DateUtil.getHour(morning));
    }
}
