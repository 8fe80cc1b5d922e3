/*
 * A plain holder for the global facts of one upload. Callers fill it through setters, and nothing
 * in the class reads the fields back, so they leave the object only through reflection, such as a
 * JSON serializer. Fields that are never set keep Java defaults: null for the strings and the map,
 * and 0 for the numbers.
 */
package com.ximalaya.ting.android.xmtrace.model;

import java.util.Map;

/**
 * Device, app and user facts sent as the first line of every upload.
 */
public class Global {
    private String deviceName;
    private String deviceType;
    private String manufacturer;
    private String os;
    private String macAddress;
    private String version;
    private String deviceId;
    private String channel;
    private String carrierOperator;
    private String networkMode;
    private String imei;
    private String ip;
    /**
     * Screen size in pixels. DeviceInfoUtils.getScreenSize returns the pair in the same order,
     * width first and height second.
     */
    private int width;
    private int height;
    /**
     * Both stay 0.0 unless set, so an unset location cannot be told apart from the point 0,0 by
     * these fields alone.
     */
    private double latitude;
    private double longitude;
    private long clientSendTime;
    /**
     * 0 when no user is signed in, the same rule as TraceConfig.getUid.
     */
    private long uid;
    private String appId;
    private Map<String, String> ext;
    private String clientAb;
    private String serverAb;

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setCarrierOperator(String carrierOperator) {
        this.carrierOperator = carrierOperator;
    }

    public void setNetworkMode(String networkMode) {
        this.networkMode = networkMode;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setClientSendTime(long clientSendTime) {
        this.clientSendTime = clientSendTime;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Stores the caller's map itself, not a copy, so entries the caller adds or removes later
     * still show in this object.
     */
    public void setExt(Map<String, String> ext) {
        this.ext = ext;
    }

    public void setClientAb(String clientAb) {
        this.clientAb = clientAb;
    }

    public void setServerAb(String serverAb) {
        this.serverAb = serverAb;
    }
}
