/*
 * Singleton that holds the tracing switch and its time gates. isEnabled returns false when the
 * switch is "off", or while the current time is before a bound set through one of two modes. The
 * modes are windowMs with maxCount, or delayMs with a random jitter. Each setter clears the other
 * mode's fields, so at most one gate is active at a time.
 */
package com.ximalaya.ting.android.xmtrace;

import com.ximalaya.ting.android.time.TimeUtils;

import java.util.Random;

public class TraceSwitch {
    public static String SWITCH_HEADER = "x-a1-ubt-switch";
    private static TraceSwitch INSTANCE = new TraceSwitch();
    private int sampleLimit;
    private long delayMs;
    /** 开关值，为 "off" 时关闭 */
    private String switchValue;
    private long windowMs;
    private int maxCount;
    /** 随机附加的延后时间 */
    private long jitterMs;

    /**
     * The constructor is public, but getInstance always returns the shared INSTANCE. With these
     * defaults every time field is 0, so isEnabled returns true.
     */
    public TraceSwitch() {
        jitterMs = 0;
        sampleLimit = 500;
        switchValue = "on";
    }

    public static TraceSwitch getInstance() {
        return INSTANCE;
    }

    /**
     * 开关是否开启
     */
    public boolean isEnabled() {
        // The match is case-sensitive, so "OFF", null or any other value counts as on.
        if ("off".equals(switchValue)) {
            return false;
        }
        boolean enabled = true;
        long now = TimeUtils.getCurrentTime();
        // 在 windowMs + maxCount 秒之前保持关闭
        if (maxCount != 0 && windowMs > 0 && (now < maxCount * 1000 + windowMs)) {
            enabled = false;
        }
        // 在 delayMs + jitterMs 之前保持关闭
        if (delayMs > 0 && jitterMs > 0 && (now < jitterMs + delayMs)) {
            enabled = false;
        }
        return enabled;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public int getSampleLimit() {
        return sampleLimit;
    }

    public void setSampleLimit(int sampleLimit) {
        this.sampleLimit = sampleLimit;
        // Zero or negative limits fall back to 500; for example, setSampleLimit(0) leaves 500.
        if (this.sampleLimit <= 0) {
            this.sampleLimit = 500;
        }
    }

    public void setSwitchValue(String switchValue) {
        this.switchValue = switchValue;
    }

    public void setWindowMs(long windowMs) {
        this.windowMs = windowMs;
        // Clears the delay mode so that only the window gate can apply.
        this.delayMs = 0;
        this.jitterMs = 0;
    }

    public void setDelayMs(long delayMs) {
        this.delayMs = delayMs;
        // Clears the window mode. The jitter is seeded with the current time and falls in 0 to
        // 239,999 ms.
        this.windowMs = 0;
        this.maxCount = 0;
        // 随机延后最多 4 分钟
        jitterMs = new Random(TimeUtils.getCurrentTime()).nextInt( 4 * 60 *  1000);

    }
}
