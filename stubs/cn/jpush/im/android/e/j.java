// Stand-in for a class of the IM SDK (cn.jpush.im), which no registry serves here; h.java uses it.
package cn.jpush.im.android.e;

import java.util.logging.Logger;

/** The SDK's log: d for debug, f for verbose. */
public class j {
    private static final Logger LOG = Logger.getLogger("cn.jpush.im");

    public static void d(String tag, String msg) {
        LOG.fine(tag + msg);
    }

    public static void f(String tag, String msg) {
        LOG.finer(tag + msg);
    }
}
