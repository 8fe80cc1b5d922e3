package com.ximalaya.ting.android.framework.util2;

import android.media.ExifInterface;

/**
 * Reads how far a photo must be turned to show upright.
 */
public class ExifUtil {

    /**
     * Clockwise degrees (0, 90, 180 or 270) from the file's EXIF orientation; 0 when the file has
     * none or cannot be read.
     */
    public static int getRotation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
