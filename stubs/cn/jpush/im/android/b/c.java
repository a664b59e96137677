// Stand-in for a class of the IM SDK (cn.jpush.im), which no registry serves here; h.java uses it.
package cn.jpush.im.android.b;

import cn.jpush.im.android.api.content.PromptContent;
import cn.jpush.im.android.api.model.Message;

/** A conversation: a group chat (target id: the group id) or a single chat (user name@app key). */
public class c {
    private final String targetId;

    public static c group(long groupId) {
        return new c(String.valueOf(groupId));
    }

    public static c single(String userName, String appKey) {
        return new c(userName + "@" + appKey);
    }

    private c(String targetId) {
        this.targetId = targetId;
    }

    public String getTargetId() {
        return targetId;
    }

    /** Makes a message of this conversation from a sender, with its time and server id. */
    public Message a(PromptContent content, String extra, String fromUser, String fromAppKey, long time, long serverId, String fromName) {
        return new Message(this, content, fromUser, fromAppKey, time, serverId);
    }
}
