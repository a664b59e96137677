// Stand-in for a class of the IM SDK (cn.jpush.im), which no registry serves here; h.java uses it.
package cn.jpush.im.android.d;

import cn.jpush.im.android.c.b.g.ae;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The record of offline messages already handled, by owner and message id. */
public class d {
    private static final d INSTANCE = new d();
    private final Set<String> handled = new HashSet<String>();

    public static d a() {
        return INSTANCE;
    }

    public synchronized boolean a(long owner, long messageId) {
        return handled.contains(owner + ":" + messageId);
    }

    public synchronized void b(long owner, List<ae> messages) {
        for (ae message : messages) {
            handled.add(owner + ":" + message.c());
        }
    }
}
