/*
 * Reports whether the device clock, in epoch milliseconds, lies within one fixed window whose
 * start and end are both inclusive.
 */
package com.ximalaya.ting.android.aliyun.account;

public class PromotionPeriod {
    private PromotionPeriod() {
    }

    public static PromotionPeriod getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public boolean isWithinPromotionPeriod() {
        long currentTime = System.currentTimeMillis();
        return currentTime >= 1575115200000l && currentTime <= 1575561599000l;
    }

    private static class InstanceHolder {
        static PromotionPeriod INSTANCE = new PromotionPeriod();
    }
}
