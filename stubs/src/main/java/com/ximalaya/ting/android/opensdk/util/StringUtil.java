// Stand-in for the maker's SDK string helper.
package com.ximalaya.ting.android.opensdk.util;

import java.math.BigDecimal;

public class StringUtil {

    /**
     * Index of the n-th occurrence of sep in s, or -1 when there are fewer.
     */
    public static int findNumIndex(String s, String sep, int n) {
        if (s == null || sep == null || sep.isEmpty() || n <= 0) {
            return -1;
        }
        int index = -1;
        for (int i = 0; i < n; i++) {
            index = s.indexOf(sep, index + 1);
            if (index < 0) {
                return -1;
            }
        }
        return index;
    }

    /**
     * Rounds to scale decimals and drops trailing zeros and a trailing dot: 8.50 gives "8.5", 8.0 gives "8".
     */
    public static String subZeroAndDot(double value, int scale) {
        String s = BigDecimal.valueOf(value).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
        if (s.indexOf('.') > 0) {
            s = s.replaceAll("0+$", "").replaceAll("\\.$", "");
        }
        return s;
    }
}
