package com.ximalaya.ting.android.xmtrace.view;

/**
 * Marks a view that repeats same-type children, so paths through it use "[*]" instead of a child
 * index.
 */
public interface TracedView {
}
