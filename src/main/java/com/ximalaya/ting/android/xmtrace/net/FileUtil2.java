/*
 * Reads a whole file or stream into one byte array in memory.
 */
package com.ximalaya.ting.android.xmtrace.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil2 {

    public static byte[] readFile(File file) throws IOException {
        return readStream(new FileInputStream(file));
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public static byte[] readStream(InputStream is) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 8 KB chunks and writes only len bytes each time, since a read may fill the
            // buffer only in part.
            byte[] buffer = new byte[8 * 1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            // Closing in finally also covers a read that throws, which is how readFile's
            // FileInputStream gets closed.
            is.close();
        }
    }
}
