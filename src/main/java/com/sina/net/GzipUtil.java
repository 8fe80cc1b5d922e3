package com.sina.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * This class provides utility methods for compressing byte arrays and streams
 * into GZIP formatted data.
 * 
 */

public class GzipUtil {

    /**
     * Compresses the specified byte array using GZIP.
     * 
     * @param data the data to compress in a byte array
     * @returns byte[] a GZIP formatted byte array
     */
    public static byte[] compress(byte[] data) throws Exception {

        ByteArrayOutputStream baos = null;
        byte[] output = null;

        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            baos = new ByteArrayOutputStream();
            // The called method closes baos through the GZIP stream before toByteArray runs; a
            // ByteArrayOutputStream stays readable after close.
            compress(bais, baos);
            output = baos.toByteArray();
        } finally {
            baos.close();
        }

        return output;
    }

    /**
     * Compresses the specified InputStream using GZIP and writes the result to
     * the specified OutputStream.
     * 
     * @param in The InputStream containing the data to compress.
     * @param out The OutputStream to which the compressed data will be written.
     */
    public static void compress(InputStream in, OutputStream out) throws Exception {

        GZIPOutputStream gZIPOutputStream = new GZIPOutputStream(out);

        try {
            byte[] buf = new byte[2048];
            int len = 0;
            while (((len = in.read(buf, 0, buf.length)) != -1)) {
                gZIPOutputStream.write(buf, 0, len);
            }

        } finally {
            gZIPOutputStream.close();
        }

    }
}
