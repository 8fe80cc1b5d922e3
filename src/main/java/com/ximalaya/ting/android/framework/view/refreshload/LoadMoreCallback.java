/*
 * Hooks a refresh list calls: onPreLoad when pulled down, onLoadMore at its end.
 */
package com.ximalaya.ting.android.framework.view.refreshload;

public interface LoadMoreCallback {
	
	public void onPreLoad();

	public void onLoadMore();
	
}
