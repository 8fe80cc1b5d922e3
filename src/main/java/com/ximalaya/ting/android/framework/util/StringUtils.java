/*
 * Null-safe emptiness test: true for a null or zero-length sequence.
 */
package com.ximalaya.ting.android.framework.util;

public class StringUtils {

	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}
}
