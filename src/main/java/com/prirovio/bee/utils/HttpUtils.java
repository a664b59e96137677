/*
 * Sends GET requests through one shared OkHttpClient and hands each response to a caller's
 * callback; FileDownload is the same GET behind its own callback type.
 */
package com.prirovio.bee.utils;

import android.util.Log;

import com.prirovio.bee.listener.HttpGetCallBack;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 异步网络请求，回调在OkHttp的线程中执行
 */
public class HttpUtils {

    private static final String TAG = "HttpUtils";
    /**
     * Shared by every call, so all requests use one connection pool and dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static void HttpGet(String url, final HttpGetCallBack callBack) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Only the log line is written; the caller's callback is not called when the
                // request fails.
                Log.e(TAG, "request failed: " + call.request().url(), e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Called for any HTTP status, 404 as well as 200, and on OkHttp's thread, so UI
                // work has to be posted to the main thread.
                callBack.httpCallBack(response);
            }
        });
    }

    //文件下载
    public static void FileDownload(String url, final DownloadCallBack callBack) {
        // Wraps the DownloadCallBack in an HttpGetCallBack, so downloads get the same threading
        // and failure handling.
        HttpGet(url, new HttpGetCallBack() {
            @Override
            public void httpCallBack(Response response) throws IOException {
                callBack.downloadCallBack(response);
            }
        });
    }

    public interface DownloadCallBack {
        void downloadCallBack(Response response) throws IOException;
    }
}
