/*
 * Carries the app, device, network, location and page context attached to a collected event,
 * mapped by Gson onto the keys named in the annotations. Every field starts non-null, strings as
 * empty and numbers as zero, so an untouched instance still yields every key. Values arrive only
 * through the setters or Gson, and the class does no validation of any of them.
 */
package com.ximalaya.ting.android.aliyun.model.collect;

import com.google.gson.annotations.SerializedName;

public class Params extends AliTingDataSupport {
    /**
     * Empty-string defaults matter because Gson by default drops null fields; passing null to a
     * setter removes that key from the output.
     */
    @SerializedName("app_name")
    private String appName = "";
    @SerializedName("app_ver")
    private String appVersion = "";
    @SerializedName("sdk_version")
    private String sdkVersion = "";
    /**
     * The only field with a non-empty default, so events carry this channel value unless
     * setChannel overrides it.
     */
    @SerializedName("channel")
    private String channel = "yz-aliyundz02";
    /**
     * Device identifiers are plain strings here; nothing in this class reads them from the system.
     */
    @SerializedName("imei")
    private String imeiString = "";
    @SerializedName("imsi")
    private String imsiString = "";
    // 账号id
    @SerializedName("userid")
    private int userId = 0;
    /**
     * The JSON key differs from the field name; the annotation, not the Java name, decides the
     * emitted key.
     */
    @SerializedName("aliyun_uuid")
    private String aliYunOsUuid = "";
    // 设备品牌
    @SerializedName("brand")
    private String brand = "";
    // 设备类型
    @SerializedName("device")
    private String device = "";
    /**
     * Resolution is a free-form string; the class does not check or format it.
     */
    @SerializedName("resolution")
    private String resolution = "";
    @SerializedName("os")
    private String os = "";
    // 操作系统版本
    @SerializedName("os_version")
    private String osVersion = "";
    /**
     * Operator, network and network_subtype are independent strings with no consistency check
     * between them.
     */
    @SerializedName("operator")
    private String operatorString = "";
    @SerializedName("network")
    private String netWork = "";
    @SerializedName("network_subtype")
    private String netWorkSubtype = "";

    /**
     * The IP address and the location fields that follow are stored exactly as set; the IP
     * accessors are the last pair in the class.
     */
    @SerializedName("ip")
    private String ipString = "";
    @SerializedName("country")
    private String country = "";
    @SerializedName("province")
    private String province = "";
    @SerializedName("city")
    private String city = "";
    @SerializedName("district")
    private String district = "";
    @SerializedName("school")
    private String school = "";
    /**
     * Root status is a String, not a boolean, so whatever text the setter gets is sent verbatim.
     */
    @SerializedName("root")
    private String root = "";
    @SerializedName("sn")
    private String snString = "";
    @SerializedName("log_type")
    private String logType = "";
    /**
     * Local time is a String kept separately from the event_time held by EventData.
     */
    @SerializedName("local_time")
    private String localTime = "";
    /**
     * This key is capitalised as Page while the others are lowercase; changing the annotation
     * changes the emitted key.
     */
    @SerializedName("Page")
    private String page = "";
    /**
     * A double, so Gson writes the zero default as 0.0; the unit is not fixed by this class.
     */
    @SerializedName("page_stay_time")
    private double pageStayTime = 0;
    @SerializedName("arg1")
    private String arg1="" ;
    /**
     * Stored as an int, whereas the event codes defined in EventData are strings.
     */
    @SerializedName("event_id")
    private int eventId = 0;

    /**
     * Leaves every field at its declared default; Gson and the setters fill the rest.
     */
    public Params() {

    }

    public String getAppName() {
        return appName;
    }

    /**
     * Setters store the value as given, including null or empty, with no trimming or checks.
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getImeiString() {
        return imeiString;
    }

    public void setImeiString(String imeiString) {
        this.imeiString = imeiString;
    }

    public String getImsiString() {
        return imsiString;
    }

    public void setImsiString(String imsiString) {
        this.imsiString = imsiString;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getAliYunOsUuid() {
        return aliYunOsUuid;
    }

    public void setAliYunOsUuid(String aliYunOsUuid) {
        this.aliYunOsUuid = aliYunOsUuid;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getOperatorString() {
        return operatorString;
    }

    public void setOperatorString(String operatorString) {
        this.operatorString = operatorString;
    }

    public String getNetWork() {
        return netWork;
    }

    public void setNetWork(String netWork) {
        this.netWork = netWork;
    }

    public String getNetWorkSubtype() {
        return netWorkSubtype;
    }

    public void setNetWorkSubtype(String netWorkSubtype) {
        this.netWorkSubtype = netWorkSubtype;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getRoot() {
        return root;
    }

    public void setRoot(String root) {
        this.root = root;
    }

    public String getSnString() {
        return snString;
    }

    public void setSnString(String snString) {
        this.snString = snString;
    }

    public String getLogType() {
        return logType;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public String getLocalTime() {
        return localTime;
    }

    public void setLocalTime(String localTime) {
        this.localTime = localTime;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public double getPageStayTime() {
        return pageStayTime;
    }

    public void setPageStayTime(double pageStayTime) {
        this.pageStayTime = pageStayTime;
    }

    public String getArg1() {
        return arg1;
    }

    public void setArg1(String arg1) {
        this.arg1 = arg1;
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public String getIpString() {
        return ipString;
    }

    public void setIpString(String ipString) {
        this.ipString = ipString;
    }
}
