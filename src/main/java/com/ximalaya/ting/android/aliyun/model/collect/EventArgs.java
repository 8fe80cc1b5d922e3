/*
 * Holds an event's argument triple, which Gson writes as id, name and from, and inherits the
 * LitePal helpers of AliTingDataSupport.
 */
package com.ximalaya.ting.android.aliyun.model.collect;

import com.google.gson.annotations.SerializedName;

public class EventArgs extends AliTingDataSupport {
    @SerializedName("id")
    private int argsId = 0;
    @SerializedName("name")
    private String argsName = "";
    @SerializedName("from")
    private String argsFrom = "";


    public EventArgs(){

    }

    public EventArgs(int argsId, String argsName, String argsFrom) {
        this.argsId = argsId;
        this.argsName = argsName;
        this.argsFrom = argsFrom;
    }

    public int getArgsId() {
        return argsId;
    }

    public void setArgsId(int argsId) {
        this.argsId = argsId;
    }

    public String getArgsName() {
        return argsName;
    }

    public void setArgsName(String argsName) {
        this.argsName = argsName;
    }

    public String getArgsFrom() {
        return argsFrom;
    }

    public void setArgsFrom(String argsFrom) {
        this.argsFrom = argsFrom;
    }
}
