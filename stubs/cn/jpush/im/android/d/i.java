// Stand-in for a class of the IM SDK (cn.jpush.im), which no registry serves here; h.java uses it.
package cn.jpush.im.android.d;

import cn.jpush.im.android.b.g;

import java.util.HashMap;
import java.util.Map;

/** The user infos held, by user id. */
public class i {
    private static final i INSTANCE = new i();
    private final Map<Long, g> users = new HashMap<Long, g>();

    public static i a() {
        return INSTANCE;
    }

    public synchronized void a(g userInfo) {
        users.put(userInfo.getUserID(), userInfo);
    }

    public synchronized g a(long userId) {
        return users.get(userId);
    }
}
