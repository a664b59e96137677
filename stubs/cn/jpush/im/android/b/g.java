// Stand-in for a class of the IM SDK (cn.jpush.im), which no registry serves here; h.java uses it.
package cn.jpush.im.android.b;

import cn.jpush.im.android.api.model.UserInfo;

/** A user info as the SDK holds it. */
public class g extends UserInfo {
    public g(long userId, String userName, String appKey, String nickname) {
        super(userId, userName, appKey, nickname);
    }
}
