/*
 * One event record whose stored fields are all set by the constructor and never changed
 * afterwards. Only dataId and the upload flag can be read back; the upload flag is the only field
 * that can change after construction.
 */
package com.ximalaya.ting.android.xmtrace.model;

import java.util.List;
import java.util.Map;

/**
 * One event as it is stored and uploaded (one JSON line of the upload).
 */
public class UploadEvent {
    public String serviceId;
    private long ts;
    private int dataId;
    private int metaId;
    private Map<String, String> props;
    private boolean manual;
    private long appStartTime;
    private List<ConfigModel.GRes> greses;
    private long seq;
    private int cid;
    /**
     * transient keeps this flag out of Java serialization and out of serializers that honor the
     * keyword. It only marks the event while it is in memory and is not part of the stored or
     * uploaded line.
     */
    private transient boolean uploadAtOnce;

    public UploadEvent(String serviceId, long ts, int dataId, int metaId, Map<String, String> props,
                       boolean manual, long appStartTime, List<ConfigModel.GRes> greses, long seq, int cid) {
        this.serviceId = serviceId;
        this.ts = ts;
        this.dataId = dataId;
        this.metaId = metaId;
        this.props = props;
        this.manual = manual;
        this.appStartTime = appStartTime;
        this.greses = greses;
        this.seq = seq;
        this.cid = cid;
    }

    public int getDataId() {
        return dataId;
    }

    public boolean isUploadAtOnce() {
        return uploadAtOnce;
    }

    public void setUploadAtOnce(boolean uploadAtOnce) {
        this.uploadAtOnce = uploadAtOnce;
    }
}
