/*
 * Describes one collected event: its arguments, name, type and timestamp plus a Params block of
 * app, device and page context, written by Gson under the annotated keys. The nested EventArgs and
 * Params are stored by reference, so changes made to them after construction show up here.
 */
package com.ximalaya.ting.android.aliyun.model.collect;

import com.google.gson.annotations.SerializedName;

public class EventData extends AliTingDataSupport {
    public static final String SELF_DEFINE = "1999";//自定义事件
    public static final String PAGE_VIEW_ID = "2001";//页面事件事件id
    public static final String CLICK_EVENT_ID = "2101";//点击事件id
    @SerializedName("event_args")
    private EventArgs eventArgs;
    @SerializedName("event_name")
    private String eventName;
    /**
     * The timestamp is an unformatted String; nothing here checks its format.
     */
    @SerializedName("event_time")
    private String eventTime;
    @SerializedName("event_type")
    private String eventType;
    @SerializedName("params")
    private Params params;

    /**
     * Argument order differs from field order: eventType precedes params and the timestamp comes
     * last, so swapping two String arguments still compiles.
     */
    public EventData(EventArgs eventArgs, String eventName,String eventType, Params params,String time) {
        this.eventArgs = eventArgs;
        this.eventName = eventName;
        this.eventType = eventType;
        this.params = params;
        this.eventTime = time;
    }

    public EventArgs getEventArgs() {
        return eventArgs;
    }

    public void setEventArgs(EventArgs eventArgs) {
        this.eventArgs = eventArgs;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventTime() {
        return eventTime;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public Params getParams() {
        return params;
    }

    public void setParams(Params params) {
        this.params = params;
    }
}
