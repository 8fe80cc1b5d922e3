/*
 * Single-method callback for back events; SlideBackFragment collects these listeners and may call
 * one at once.
 */
package com.ximalaya.ting.android.framework.callback;

public interface BackPressListener {
	/**
	 * 后退事件监听器
	 * 注意：该接口虽命名为BackPressListener但实际不一定是按返回键触发
	 */
	void onBackPress();
}
