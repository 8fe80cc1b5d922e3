/*
 * Holds the timing state LogUploader reads before each upload, and picks collector URLs by the
 * static environment value. After failures, canRetry allows the next attempt only once a backoff
 * of 5, 10 or 20 minutes, plus up to about 30 random minutes, has passed since lastUploadTime.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import java.util.Random;

/**
 * 上传日志失败后的重试状态, 以及日志收集端的地址.
 */
public class UploadRetryState{
    // 1: 正式环境, 4 和 100: 测试环境
    protected static int environment = 1;

    protected long lastUploadTime;
    protected int failCount;
    private long retryAt = 0;


    /**
     * retryAt is computed once and kept until resetRetry; with failCount 0 it stays 0, so the
     * check reduces to now >= lastUploadTime, which is true at once.
     */
    protected boolean canRetry(){
        if (retryAt <= 0){
            scheduleRetry();
        }
        long now = System.currentTimeMillis();
        return now >= retryAt + lastUploadTime;
    }

    protected String getLogUrl(){
        switch (environment){
            case 1:
                return withBaseUrl("http://collector.example/collector/xl/v2");
            case 4:
                return withBaseUrl("http://collector-test.example/mermaid/collector/xl/v2");
            case 100:
                return withBaseUrl("http://collector-test.example/mermaid/collector/xy-xld/v1");
            default:
                return withBaseUrl("http://collector.example/collector/xl/v2");
        }
    }
    protected String getUploadUrl(){
        switch (environment){
            case 1:
                return withBaseUrl("http://collector.example/collector/xls/v1");
            case 4:
                return withBaseUrl("http://collector-test.example/mermaid/collector/xls/v1");
            case 100:
                return withBaseUrl("http://collector-test.example/mermaid/collector/xls/v1");
            default:
                return withBaseUrl("http://collector.example/collector/xls/v1");
        }
    }

    /**
     * The xmlog.base_url setting (e.g. http://127.0.0.1:8080) replaces the scheme and host of a
     * collector URL; the path stays. Unset, the URL is used as it is.
     */
    private static String withBaseUrl(String url) {
        String baseUrl = System.getProperty("xmlog.base_url");
        if (baseUrl == null || baseUrl.length() == 0) {
            return url;
        }
        return baseUrl + url.substring(url.indexOf('/', "http://".length()));
    }

    protected void scheduleRetry() {
        long delay = 300000L;
        if (failCount == 0){
            retryAt=0;
        }else if (failCount == 1){
            retryAt = delay + randomDelay();
        }else if (failCount == 2){
            retryAt = delay * 2 + randomDelay();
        }else if (failCount >= 3){
            retryAt = delay * 4 + randomDelay();
        }
    }

    private long randomDelay(){
        Random random = new Random(System.currentTimeMillis());
        // nextInt(1800) gives 0 to 1799, and % 1799 maps 1799 to 0, so the delay is 0 to 1798
        // seconds, expressed in milliseconds.
        long delay = random.nextInt(1800) % (1800 - 1) * 1000;
        return delay;
    }

    protected void resetRetry(){
        retryAt = 0;
    }




}
