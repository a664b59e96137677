// Stand-in for a class of the IM SDK (cn.jpush.im), which no registry serves here; h.java uses it.
package cn.jpush.im.android.e;

import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.b.g;
import cn.jpush.im.android.d.i;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Looks up user infos by id; the answer lists those that are held. */
public class o {
    public static void a(Set<Long> userIds, GetUserInfoListCallback callback) {
        List<UserInfo> found = new ArrayList<UserInfo>();
        for (long userId : userIds) {
            g userInfo = i.a().a(userId);
            if (userInfo != null) {
                found.add(userInfo);
            }
        }
        callback.gotResult(0, "", found);
    }
}
