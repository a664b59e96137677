// Stand-in for a class of the IM SDK (cn.jpush.im), which no registry serves here; h.java uses it.
package cn.jpush.im.android.common;

import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.eventbus.EventBus;

/** Dispatches one received message to the app, through the event bus. */
public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    public static a_2 a() {
        return INSTANCE;
    }

    public static void a(int status, String desc, Message message) {
        EventBus.getDefault().post(message);
    }
}
