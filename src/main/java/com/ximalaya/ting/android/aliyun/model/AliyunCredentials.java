/*
 * Holds an access key id and its secret as mutable strings; both stay null until set, and the
 * getters return the stored values unchanged.
 */
package com.ximalaya.ting.android.aliyun.model;

public class AliyunCredentials {
    private String accessKeyId;
    private String accessKeySecret;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }
}
