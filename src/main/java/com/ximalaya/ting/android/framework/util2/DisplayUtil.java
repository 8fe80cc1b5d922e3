/*
 * Screen and layout helpers for density conversion, screen sides, download speed text and a title
 * bar search. The status bar height is cached in a static field and also saved to shared
 * preferences. getStatusBarHeight reads a platform dimension by reflection and falls back to the
 * saved value when that read fails.
 */
package com.ximalaya.ting.android.framework.util2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.ting.android.framework.FrameworkResourceIds;
import com.ximalaya.ting.android.opensdk.util.BaseUtil;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;

import java.lang.reflect.Field;
import java.text.DecimalFormat;

public class DisplayUtil extends BaseUtil{
	public static int statusBarHeight = 0;
	/**
	 * Rounds half up before truncating: 10dp at density 2.75 gives 27.5 + 0.5 = 28px; with no
	 * context a density of 1.5 is assumed, so 10dp gives 15.
	 */
	public static int dp2px(Context context, float dpValue) {
		if(null == context)
			return (int) (1.5 * dpValue);
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 * A null context yields 1 rather than 0, here and in getScreenLongSide.
	 */
	public static int getScreenShortSide(Context context){
		if(null == context)
			return 1;
		
		int ss = context.getResources().getDisplayMetrics().widthPixels;
		int ms = context.getResources().getDisplayMetrics().heightPixels;
		return ss < ms ? ss : ms;
	}
	
	public static int getScreenLongSide(Context context){
		if(null == context)
			return 1;
		
		int ss = context.getResources().getDisplayMetrics().widthPixels;
		int ms = context.getResources().getDisplayMetrics().heightPixels;
		return ss > ms ? ss : ms;
	}
	
	private static boolean statusBarHeightSaved = false;
	public static int getStatusBarHeight(Context context){
		if(null == context){
			return 0;
		}else{
			// A nonzero height is served from the cache; a zero result is looked up again on every
			// call.
			if(statusBarHeight != 0){
				return statusBarHeight;
			}else{
				Class<?> c = null;
				try {
					c = Class.forName("com.android.internal.R$dimen");
					Object obj = c.newInstance();
					Field field = c.getField("status_bar_height");
					int x = Integer.parseInt(field.get(obj).toString());
					statusBarHeight = context.getResources().getDimensionPixelSize(x);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// On a failed lookup the saved height is used; the first successful lookup is
				// saved only once per process.
				if (statusBarHeight == 0) {
					statusBarHeight = SharedPreferencesUtil.getInstance(context).getInt(
							"status_bar_height", 0);
				} else if (!statusBarHeightSaved) {
					statusBarHeightSaved = true;
					SharedPreferencesUtil.getInstance(context).saveInt(
							"status_bar_height", statusBarHeight);
				}
				return statusBarHeight;
			}
		}
	}
	
	/**
	 * Divides bytes per second by 1024 once or twice: 512000 gives 500.0KB/s, and 2097152 gives
	 * 2048 KB, over 1024, so 2.0MB/s; each call also logs at error level.
	 */
	public static String formatSpeed(double speed){
		String byteToMb;
        double byteToKb = speed / 1024;
        if (byteToKb > 1024) { // 如果下载速度大于1024就转换成mb单位
            double ad1 = byteToKb / 1024;
            DecimalFormat df = new DecimalFormat("0.0");
            byteToMb = df.format(ad1) + "MB/s";
            Log.e("byteToMb", "1");
        } else {
            DecimalFormat df = new DecimalFormat("0.0"); // 格式化小数 String 字符的格式
            byteToMb = df.format(((double) speed / 1024)) + "KB/s";
            Log.e("byteToMb", "2");
        }
        Log.e("byteToMb", byteToMb);
        return byteToMb;
	}
	
	/**
	 * Depth-first search for the first view whose content description matches the title bar
	 * string; views[0] is the out slot, and a change to it after recursion stops the search.
	 */
	public static void findTitleBar(ViewGroup viewGroup, Context ctx, View[] views){
		if(null == viewGroup)
			return;
		
		int count = viewGroup.getChildCount();
		for(int i = 0; i < count; i++){
			View view = viewGroup.getChildAt(i);
			if(!TextUtils.isEmpty(view.getContentDescription()) && view.getContentDescription().equals(ctx.getString(FrameworkResourceIds.StringIds.framework_title_bar_contentDescription))){
				views[0] = view;
				return;
			}else if(view instanceof ViewGroup){
				View found = views[0];
				findTitleBar((ViewGroup)view, ctx, views);
				if(views[0] != found)
					return;
			}
		}
		
	}
}
