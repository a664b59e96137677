// Stand-in for the JS bridge library (com.github.lzyzsd.jsbridge), which no registry serves here.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A WebView with a small bridge protocol of its own.
 * The page calls a handler by loading jsbridge://call?handler=NAME&amp;id=ID&amp;data=DATA; the answer
 * goes back as javascript:JSBridge._return(ID, "ANSWER").
 * callHandler loads javascript:JSBridge._call("NAME", ID, "DATA"); the page answers by loading
 * jsbridge://return?id=ID&amp;data=ANSWER.
 */
public class BridgeWebView extends WebView {

    static final String SCHEME = "jsbridge";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    private long nextId = 0;

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void registerHandler(String name, BridgeHandler handler) {
        handlers.put(name, handler);
    }

    public void callHandler(String name, String data, CallBackFunction function) {
        String id = "native_" + (++nextId);
        callbacks.put(id, function);
        runJs("JSBridge._call(" + JSONObject.quote(name) + ", " + JSONObject.quote(id) + ", " + JSONObject.quote(data) + ")");
    }

    void handleMessage(String url) {
        Uri uri = Uri.parse(url);
        final String id = uri.getQueryParameter("id");
        String data = uri.getQueryParameter("data");
        if ("return".equals(uri.getHost())) {
            CallBackFunction function = callbacks.remove(id);
            if (function != null) {
                function.onCallBack(data);
            }
            return;
        }
        BridgeHandler handler = handlers.get(uri.getQueryParameter("handler"));
        if (handler != null) {
            handler.handler(data, new CallBackFunction() {
                @Override
                public void onCallBack(String answer) {
                    runJs("JSBridge._return(" + JSONObject.quote(id) + ", " + JSONObject.quote(answer) + ")");
                }
            });
        }
    }

    // WebView is used on the main thread only; answers from other threads are posted there.
    private void runJs(final String script) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            loadUrl("javascript:" + script);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    loadUrl("javascript:" + script);
                }
            });
        }
    }
}
