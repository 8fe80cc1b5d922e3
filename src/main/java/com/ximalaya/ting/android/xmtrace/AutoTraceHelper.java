package com.ximalaya.ting.android.xmtrace;

/**
 * Types through which app code hands data to automatic tracing.
 */
public class AutoTraceHelper {

    /**
     * Bound to a view or page as a tag; asked for the data (and module) when an event is built.
     */
    public interface IDataProvider {
        Object getData();

        Object getModule();
    }

    /**
     * Data together with its index in a list; the index becomes the event's "index".
     */
    public interface DataWrap {
        int getIndex();

        Object getData();
    }
}
