/*
 * Reads the system build.prop file into a Properties table and answers name lookups against it.
 * isMiui loads that file on each call and reports true when any of three MIUI version or storage
 * keys is present. hasSmartBar checks through reflection whether android.os.Build declares a
 * public hasSmartBar method.
 */
package com.ximalaya.ting.android.framework.support;

import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Properties;

/**
 * Reads system properties from build.prop file.
 */
public class BuildProperties {

	// -------------------------------------------------------------------
	// Static data
	// -------------------------------------------------------------------
	private static boolean hasSmartBarChecked = false;
	/**
	 * Holds the last result of hasSmartBar.
	 */
	private static boolean hasSmartBar = false;
	
	private static boolean miuiChecked = false;
	/**
	 * Holds the last result of isMiui.
	 */
	private static boolean miui;

	// -------------------------------------------------------------------
	// Members
	// -------------------------------------------------------------------

	private final Properties properties;

	// -------------------------------------------------------------------
	// Constructing
	// -------------------------------------------------------------------

	private BuildProperties() throws IOException {
		// The file is Environment.getRootDirectory()/build.prop. An open or read failure throws
		// IOException to the caller, and the finally block closes the stream even when load fails.
		properties = new Properties();
		// read system properties from /system/build.prop
		FileInputStream in = new FileInputStream(new File(Environment
				.getRootDirectory(), "build.prop"));
		try {
			properties.load(in);
		} finally {
			in.close();
		}
	}
	
	public String getProperty(String name, String defaultValue) {
		return properties.getProperty(name, defaultValue);
	}

	// -------------------------------------------------------------------
	// Getting
	// -------------------------------------------------------------------

	/**
	 * @return instance of BuildProperties
	 * @throws IOException
	 */
	public static BuildProperties load() throws IOException {
		// Each call opens and parses the file again.
		return new BuildProperties();
	}
	
	
	/**
	 * 是否是miui系统
	 */
	public static boolean isMiui() {
		if (miuiChecked) {
			return miui;
		}
		
		try {
			BuildProperties buildProperties = load();
			// Any one of the three keys being present is enough, since absent keys come back as
			// the null default.
			miui = buildProperties.getProperty("ro.miui.ui.version.code", null) != null ||
					buildProperties.getProperty("ro.miui.ui.version.name", null) != null ||
					buildProperties.getProperty("ro.miui.internal.storage", null) != null;
		} catch (Exception e) {
			// Any failure to read or parse the file, for example when access is denied, reports
			// false.
			miui = false;
		}
		
		return miui;
	}
	
	/**
	 * 是否有smart bar
	 */
	public static boolean hasSmartBar() {
		if (hasSmartBarChecked) {
			return hasSmartBar;
		}
		
		try {
			// getMethod throws when the method is missing and never returns null, so the method's
			// existence alone decides the result; it is not invoked.
			Method method = Build.class.getMethod("hasSmartBar");
			hasSmartBar = method != null;
		}
		// 不支持
		catch (Exception e) {
			hasSmartBar = false;
		}
		
		return hasSmartBar;
	}
}
