/*
 * Maps an activity-tab configuration from JSON through Gson's SerializedName keys into private
 * fields with getters and setters. isValid combines the enabled flag, the activity URL and the
 * tab's icon or name to decide whether the configuration holds enough data to use.
 */
package com.ximalaya.ting.android.opensdk.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ximalaya.ting.android.opensdk.datatrasfer.XimalayaResponse;

public class ActivityTab extends XimalayaResponse {

	@SerializedName("appName")
	private String appName;
	@SerializedName("tabIconUrl")
	private String tabIconUrl;
	/**
	 * Filled from the JSON key activityEnabled, not enabled, so renaming the field keeps the
	 * mapping.
	 */
	@SerializedName("activityEnabled")
	private boolean enabled;
	@SerializedName("activityUrl")
	private String activityUrl;
	@SerializedName("tabName")
	private String tabName;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getTabIconUrl() {
		return tabIconUrl;
	}

	public void setTabIconUrl(String tabIconUrl) {
		this.tabIconUrl = tabIconUrl;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getActivityUrl() {
		return activityUrl;
	}

	public void setActivityUrl(String activityUrl) {
		this.activityUrl = activityUrl;
	}
	
	/**
	 * True only when enabled is set, activityUrl is non-empty and at least one of tabIconUrl or
	 * tabName is non-empty. For example, enabled with only tabName and activityUrl passes, while
	 * an icon and name with an empty activityUrl fails.
	 */
	public boolean isValid() {
		return enabled && (!TextUtils.isEmpty(tabIconUrl) || !TextUtils.isEmpty(tabName)) && !TextUtils.isEmpty(activityUrl);
	}

	public String getTabName() {
		return tabName;
	}

	public void setTabName(String tabName) {
		this.tabName = tabName;
	}
}
