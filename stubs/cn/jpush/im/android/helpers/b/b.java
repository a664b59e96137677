// Stand-in for a class of the IM SDK (cn.jpush.im), which no registry serves here; h.java uses it.
package cn.jpush.im.android.helpers.b;

import cn.jpush.im.android.c.b.g.ae;
import cn.jpush.im.api.BasicCallback;

import java.util.List;

/** A handler of offline messages: the SDK hands it each conversation's batch, then the whole batch. */
public abstract class b {
    protected abstract void a(String targetId, List<ae> messages, int todayStart);

    protected abstract void a(List<ae> messages, BasicCallback callback);
}
