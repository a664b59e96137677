package com.prirovio.bee.listener;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * OSSService calls this once after every upload in a batch has succeeded, and with an empty list
 * for each upload that fails.
 */
public interface UploadCallBack {
    void uploadSuccess(final ArrayList<String> paths) throws JSONException;
}
