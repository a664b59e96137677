// Stand-in for a class of the IM SDK (cn.jpush.im), which no registry serves here; h.java uses it.
package cn.jpush.im.android.api.callback;

import cn.jpush.im.android.api.model.UserInfo;

import java.util.List;

public interface GetUserInfoListCallback {
    void gotResult(int status, String desc, List<UserInfo> userInfoList);
}
