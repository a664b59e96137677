// Stand-in for a class of the IM SDK (cn.jpush.im), which no registry serves here; h.java uses it.
package cn.jpush.im.android.d;

import cn.jpush.im.android.b.c;

import java.util.HashMap;
import java.util.Map;

/** The conversations held: single chats by user name and app key, group chats by group id. */
public class b_2 {
    private static final b_2 INSTANCE = new b_2();
    private final Map<String, c> conversations = new HashMap<String, c>();

    public static b_2 a() {
        return INSTANCE;
    }

    public synchronized void a(c conversation) {
        conversations.put(conversation.getTargetId(), conversation);
    }

    public synchronized c a(String userName, String appKey) {
        return conversations.get(userName + "@" + appKey);
    }

    public synchronized c a(long groupId) {
        return conversations.get(String.valueOf(groupId));
    }
}
