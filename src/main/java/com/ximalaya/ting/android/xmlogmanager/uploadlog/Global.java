/*
 * Holds device, app and session attributes that uploadFiles serialises with Gson and sends
 * alongside each log batch. Gson reads the instance fields directly, so a value placed in a public
 * field is sent whether or not its setter ran. The static sGlobal is left out of the JSON because
 * Gson skips static fields. getGlobal lazily creates one process-wide instance and setGlobal
 * replaces it. The setters for appId, channel, version and deviceId run checks that throw only
 * when LogUtils.debuggable is set, and uploadFiles reruns all four checks before serialising.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 埋点全局属性
 */

public class Global {

    /**
     * 设备名称（默认值android）
     */
    public String deviceName = "android";

    /**
     * 设备类型（手机型号）
     */
    public String deviceType = Build.MODEL;

    /**
     * 设备生产厂商
     */
    public String manufacturer = Build.MANUFACTURER;

    /**
     * 系统版本
     */
    public String os = Build.VERSION.RELEASE;

    /**
     * 网络模式
     */
    public String networkMode;

    /**
     * mac地址
     */
    public String macAddress;

    /**
     * 设备唯一标识
     */
    public String imei;

    /**
     * 运营商
     */
    public String carrierOperator;

    /**
     * 用户id
     */
    public String uid;

    /**
     * 数据接入方应用包名
     */
    public String appPackage;

    /**
     * 渠道号
     */
    public String channel;

    /**
     * 版本号，数据接入方应用版本号，以.分隔；超过4段时只保留前4段
     */
    public String version;

    /**
     * 设备标识
     */
    public String deviceId;

    /**
     * 纬度
     */
    public String latitude;

    /**
     * 经度
     */
    public String longitude;

    /**
     * 会话id
     */
    public String sessionId;

    /**
     * 消息发送时间戳</br>
     * 精度到毫秒
     */
    public long sendTime;

    /**
     * 数据接入方应用 id</br>
     * 不允许为0
     */
    public int appId;

    /**
     * 扩展字段</br>
     * 数量达到10个时被清空
     */
    public Map<String,String> ext;

    /**
     * sendTime records the construction time; createJsonStr does not update it, so setSendTime is
     * the way to give a later timestamp.
     */
    public Global(){
        sendTime = System.currentTimeMillis();
    }

    public String getNetworkMode() {
        return networkMode;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getOs() {
        return os;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getImei() {
        return imei;
    }

    public String getCarrierOperato() {
        return carrierOperator;
    }

    public String getUid() {
        return uid;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public String getChannel() {
        return channel;
    }

    public String getVersion() {
        return version;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getSendTime() {
        return sendTime;
    }

    public int getAppId() {
        return appId;
    }

    public String getCarrierOperator() {
        return carrierOperator;
    }

    public static Global sGlobal;

    public static void setGlobal(Global global){
        sGlobal = global;
    }

    /**
     * The value is stored before the check runs, so in debuggable builds a 0 is already in place
     * when the exception is thrown.
     */
    public void setAppId(int appId) {
        this.appId = appId;
        checkAppId();
    }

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

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setCarrierOperator(String carrierOperator) {
        this.carrierOperator = carrierOperator;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    /**
     * 该字段不为空
     * @param channel
     */
    public void setChannel(String channel) {
        this.channel = channel;
        checkChannel();
    }

    /**
     * 该字段不为空
     * @param version
     */
    public void setVersion(String version) {
        this.version = version;
        checkVersion();
    }

    /**
     * 该字段不为空
     * @param deviceId
     */
    public void setDeviceId(String deviceId) {
        // checkDeviceId may replace the value just stored with a UUID string.
        this.deviceId = deviceId;
        checkDeviceId();
    }

    public void setNetworkMode(String networkMode) {
        this.networkMode = networkMode;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    /**
     * A null map becomes an empty map. A map of 10 or more entries is swapped for a new empty one,
     * so 12 entries result in none being sent. Otherwise the caller's own map is kept, and later
     * changes to it show up in the JSON.
     */
    public void setExt(Map<String,String> ext) {
        if(ext == null){
            ext = new HashMap<>();
        }
        if(ext.size() >= 10){
            this.ext = new HashMap<>();
        }else{
            this.ext =ext;
        }
    }

    /**
     * Serialises every instance field. Unset Strings are omitted because a default Gson drops
     * nulls. On any exception the empty result is returned, and uploadFiles then sends no
     * attribute part.
     */
    public String createJsonStr(){
        String result = "";
        try {
            Gson gson = new Gson();
            result = gson.toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized Global getGlobal(){
        if(sGlobal == null){
            sGlobal = new Global();
        }
        return sGlobal;
    }

    /**
     * In non-debuggable builds a zero appId passes silently.
     */
    public void checkAppId(){
        if(appId == 0 && LogUtils.debuggable){
            throw new UnsupportedOperationException("appId 无效，请申请有效的appId");
        }
    }

    public void checkDeviceId(){
        // An empty id throws in debuggable builds; otherwise the method returns and the id stays
        // empty.
        if (TextUtils.isEmpty(deviceId)) {
            if (LogUtils.debuggable) {
                throw new NullPointerException("deviceId 不能为空，请设置有效的deviceId");
            }
            return;
        }
        // Ids that fail LogUtils.isValidFormat are replaced by the name-based (MD5, version 3)
        // UUID of their UTF-8 bytes, so the same raw id always maps to the same UUID. If even that
        // result fails the format check, debuggable builds throw.
        if(!LogUtils.isValidFormat(deviceId)){
            try {
                deviceId = UUID.nameUUIDFromBytes(deviceId.getBytes("UTF-8")).toString();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if(!LogUtils.isValidFormat(deviceId)){
                if(LogUtils.debuggable){
                    throw new UnsupportedOperationException("");
                }
            }
        }
    }

    public void checkVersion(){
        if(TextUtils.isEmpty(version)){
            if(LogUtils.debuggable){
                throw new NullPointerException("版本号不能为空");
            }
        }else{
            String[] versions = version.split("\\.");
            if(versions.length >= 4){
                StringBuilder builder = null;
                for(int i = 0;i < 4;i++){
                    String partStr = versions[i];
                    if(!LogUtils.isAllDigits(partStr) && LogUtils.debuggable){
                        throw new UnsupportedOperationException("");
                    }
                    if(builder == null){
                        builder = new StringBuilder();
                        builder.append(partStr);
                        continue;
                    }
                    builder.append(".");
                    builder.append(partStr);
                }
                version = builder.toString();
            }
        }
    }

    public void checkChannel(){
        // Only debuggable builds throw; otherwise an empty channel is kept and sent.
        if(TextUtils.isEmpty(channel) && LogUtils.debuggable){
            throw new NullPointerException("渠道不能为空，请检查");
        }
    }

}
