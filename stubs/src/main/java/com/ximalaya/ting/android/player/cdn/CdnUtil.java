// Stand-in for the maker's player library CDN helper (only its exception formatter is used).
package com.ximalaya.ting.android.player.cdn;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CdnUtil {

    public static String exception2String(Throwable t) {
        if (t == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
