// Stands in for the maker's common library ListUtil: joins a list's items with commas.
package com.ximalaya.ting.android.common.util;

import java.util.List;

public class ListUtil {

    public static String join(List<?> list) {
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            for (Object item : list) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(item);
            }
        }
        return sb.toString();
    }
}
