// Stand-in for a class of the IM SDK (cn.jpush.im), which no registry serves here; h.java uses it.
package cn.jpush.im.android.api.model;

public abstract class UserInfo {
    private final long userId;
    private final String userName, appKey, nickname;

    protected UserInfo(long userId, String userName, String appKey, String nickname) {
        this.userId = userId;
        this.userName = userName;
        this.appKey = appKey;
        this.nickname = nickname;
    }

    public long getUserID() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAppKey() {
        return appKey;
    }

    /** The nickname, or the user name when there is none. */
    public String getDisplayName() {
        return nickname == null || nickname.isEmpty() ? userName : nickname;
    }
}
