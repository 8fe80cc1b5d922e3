package com.ximalaya.ting.android.xmtrace.view;

/**
 * Marks a container whose children repeat, so paths through them use "[*]" instead of a child
 * index.
 */
public interface TraceParentView {
}
