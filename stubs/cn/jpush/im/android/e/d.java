// Stand-in for a class of the IM SDK (cn.jpush.im), which no registry serves here; h.java uses it.
package cn.jpush.im.android.e;

import cn.jpush.im.api.BasicCallback;

/** Calls a callback, when there is one. */
public class d {
    public static void a(BasicCallback callback, int status, String desc) {
        if (callback != null) {
            callback.gotResult(status, desc);
        }
    }
}
