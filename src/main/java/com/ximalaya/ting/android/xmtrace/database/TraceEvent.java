package com.ximalaya.ting.android.xmtrace.database;

/**
 * A batch of stored events: their JSON lines joined by "\n", and the id of the last row.
 */
public class TraceEvent {
    private final String content;
    private final int id;

    public TraceEvent(String content, int id) {
        this.content = content;
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public int getId() {
        return id;
    }
}
