// Stand-in for the maker's SDK statistics event.
package com.ximalaya.ting.android.opensdk.model.xdcs;

import java.util.Map;

import lombok.Setter;

public class XdcsEvent {
    public Map<String, String> props;
    @Setter private long ts;
    @Setter private String type;

    @Override
    public String toString() {
        return "XdcsEvent{type=" + type + ", ts=" + ts + ", props=" + props + "}";
    }
}
