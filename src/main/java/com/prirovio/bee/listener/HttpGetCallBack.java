/*
 * Callback handed an OkHttp Response; implementations may throw IOException while reading it.
 */
package com.prirovio.bee.listener;

import java.io.IOException;

import okhttp3.Response;

public interface HttpGetCallBack {
    void httpCallBack(Response response) throws IOException;
}
