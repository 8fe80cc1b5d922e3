/*
 * Gives the tracing module's view tag keys as int constants, each taken from an R.id resource.
 */
package com.ximalaya.ting.android.xmtrace.tag;

import com.ximalaya.ting.android.huawei.R;

/**
 * View tag keys of the tracing module. View.setTag(int, Object) accepts only resource ids, so each
 * key is an id from res/values/trace_ids.xml.
 */
public class TraceTagKeys {
    /**
     * Each constant has the same name as its resource id, so a tag set or read with one of these
     * keys is the same as one set or read with that R.id value directly.
     */
    public static final int trace_id_key_pop_class_name = R.id.trace_id_key_pop_class_name;
    public static final int trace_mark_view_is_page_root_view = R.id.trace_mark_view_is_page_root_view;
    public static final int trace_record_page_class_current = R.id.trace_record_page_class_current;
    public static final int trace_record_fragment_title = R.id.trace_record_fragment_title;
    public static final int trace_record_fragment_id = R.id.trace_record_fragment_id;
    public static final int trace_record_layout_file_id = R.id.trace_record_layout_file_id;
    public static final int trace_record_module_type = R.id.trace_record_module_type;
    public static final int trace_id_key_bind_page_data_callback = R.id.trace_id_key_bind_page_data_callback;
    public static final int trace_id_key_bind_trace_data = R.id.trace_id_key_bind_trace_data;
    public static final int trace_id_key_bind_data_callback = R.id.trace_id_key_bind_data_callback;
    public static final int trace_id_key_has_multi_same_sub_view = R.id.trace_id_key_has_multi_same_sub_view;
    public static final int trace_id_key_is_lock_screen = R.id.trace_id_key_is_lock_screen;
    public static final int trace_log_tag = R.id.trace_log_tag;
    /**
     * The only key whose name lacks the trace prefix; it still comes from the same R class as the
     * others.
     */
    public static final int common_key_mark_inflate_layout_name = R.id.common_key_mark_inflate_layout_name;
}
