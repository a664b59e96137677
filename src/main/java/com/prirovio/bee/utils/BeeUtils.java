/*
 * Static helpers with no state of their own. They cover a share dialog that routes choices to
 * ShareUtils, a timestamp string used in OSSService upload keys, and a first frame taken from a
 * video and returned as base64 through ImageUtils. They also cover version lookups and three
 * SharedPreferences files ("userId", "update_info", "open_img"). Each stored-value getter reads
 * the same file and key that its saver writes.
 */
package com.prirovio.bee.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.prirovio.bee.custom.BottomDialog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 用了存储、图片转换、分享到微信及获取当前系统时间的工具类
 */
public class BeeUtils {

    //Bottom dialog提供分享的dialog
    public static void shareDialog(String url, String title, String description, final Context context) {

        BottomDialog bottomDialog = new BottomDialog(context, url, title, description);
        // The dialog hands back url, title and description on each choice; those values, together
        // with the captured context, are what go to ShareUtils.
        bottomDialog.setOnItemClickListener(new BottomDialog.OnItemClickListener() {
            @Override
            public void shareToWX(String url, String title, String description) {
                ShareUtils.WXShareWebToFriend(url, title, description, context);
            }

            @Override
            public void shareToPYQ(String url, String title, String description) {
                ShareUtils.WXShareWebToPYQ(url, title, description, context);
            }

            @Override
            public void addToCollect(String url, String title, String description) {
                ShareUtils.WXAddToCollect(url, title, description, context);
            }
        });
        bottomDialog.show();
    }

    //这里是获取跟上传图片或者视频有关的系统时间
    public static String getCurTime() {
        // The pattern gives year, month, day, 24-hour hour, minute and second, then milliseconds
        // padded to at least two digits. For example, 7 ms prints as 07 and 123 ms as 123, so the
        // result is 16 or 17 characters long.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSS");
        Date curDate = new Date(System.currentTimeMillis());
        return formatter.format(curDate);
    }

    // 获取视频的第一帧图片并转换成base64
    public static String getFirstFrameImg(String imgPath) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        // The empty header map adds no request headers to the data source.
        media.setDataSource(imgPath, new HashMap());
        // With no time given, the retriever picks a representative frame itself; the result is
        // null if no frame can be read.
        Bitmap bitmap = media.getFrameAtTime();
        try {
            // Releasing the retriever before encoding leaves the already-returned bitmap usable; a
            // failure to release is only printed.
            media.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ImageUtils.bitmapToBase64(bitmap);
    }

    //SharedPreferences 存储数据
    @SuppressLint("ApplySharedPref")
    public static void saveUserId(Context context, String userId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("userId", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("user_id", userId);
        // commit writes synchronously and blocks until it is done; its boolean result is ignored,
        // and the annotation silences the lint hint to use apply.
        editor.commit();
    }

    public static String getUserId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("userId", Context.MODE_PRIVATE);
        // Returns null if no id was ever saved; OSSService then builds keys that begin with the
        // text "null".
        String userId = sharedPreferences.getString("user_id", null);
        return userId;
    }

    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            // Falls back to 0 if the package lookup throws.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getVersionName(Context context) {
        String versionName = null;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static void saveUpdateInfo(Context context, boolean isUpdate, String apkUrl, String updateHint) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("update_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isUpdate", isUpdate);
        editor.putString("apkUrl", apkUrl);
        editor.putString("updateHint", updateHint);
        editor.commit();
    }

    public static boolean getIsUpdate(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("update_info", Context.MODE_PRIVATE);
        // When nothing has been saved, this returns false, and the two getters below return null.
        return sharedPreferences.getBoolean("isUpdate", false);
    }

    public static String getApkUrl(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("update_info", Context.MODE_PRIVATE);
        return sharedPreferences.getString("apkUrl", null);
    }

    public static String getUpdateHint(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("update_info", Context.MODE_PRIVATE);
        return sharedPreferences.getString("updateHint", null);
    }

    @SuppressLint("ApplySharedPref")
    public static void saveOpenImg(Context context, String openImgUrl) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("open_img", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("openImgUrl", openImgUrl);
        editor.commit();
    }

    public static String getOpenImg(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("open_img", Context.MODE_PRIVATE);
        // Unlike the other getters here, a missing value yields the empty string rather than null.
        return sharedPreferences.getString("openImgUrl", "");
    }
}
