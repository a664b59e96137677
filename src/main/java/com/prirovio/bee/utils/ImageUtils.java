/*
 * Turns a Bitmap into JPEG bytes at quality 90, or those bytes as one-line Base64.
 */
package com.prirovio.bee.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 图片转换
 */
public class ImageUtils {

    public static byte[] bitmapToByte(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        // NO_WRAP leaves out the line breaks that Base64 adds every 76 characters by default.
        return Base64.encodeToString(bitmapToByte(bitmap), Base64.NO_WRAP);
    }
}
