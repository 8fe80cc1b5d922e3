// Stand-in for the maker's SDK batch of statistics events.
package com.ximalaya.ting.android.opensdk.model.xdcs;

import java.util.List;

public class XdcsRecord {
    private List<XdcsEvent> events;

    public static XdcsRecord createXdcsRecord(List<XdcsEvent> events) {
        XdcsRecord record = new XdcsRecord();
        record.events = events;
        return record;
    }
}
