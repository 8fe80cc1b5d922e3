/*
 * Wraps a list of EventData so Gson emits it as one array under uxip_datas.
 */
package com.ximalaya.ting.android.aliyun.model.collect;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UserData {
    @SerializedName("uxip_datas")
    private List<EventData> mUxipDatas = new ArrayList<>();

    /**
     * Replaces the initial empty list with the caller's reference, so a null argument leaves the
     * field null.
     */
    public UserData(List<EventData> uxipDatas){
        mUxipDatas = uxipDatas;
    }

    public List<EventData> getUxipDatas() {
        return mUxipDatas;
    }

    public void setUxipDatas(List<EventData> uxipDatas) {
        mUxipDatas = uxipDatas;
    }
}
