// Stand-in for a class of the IM SDK (cn.jpush.im), which no registry serves here; h.java uses it.
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.PromptContent;
import cn.jpush.im.android.b.c;

public class Message {
    private final c conversation;
    private final PromptContent content;
    private final String fromUser, fromAppKey;
    private final long createTime, serverMessageId;

    public Message(c conversation, PromptContent content, String fromUser, String fromAppKey, long createTime, long serverMessageId) {
        this.conversation = conversation;
        this.content = content;
        this.fromUser = fromUser;
        this.fromAppKey = fromAppKey;
        this.createTime = createTime;
        this.serverMessageId = serverMessageId;
    }

    /**
     * Gives only a PromptContent here, while the IM SDK's Message gives a MessageContent of any
     * kind.
     */
    public PromptContent getContent() {
        return content;
    }

    public long getServerMessageId() {
        return serverMessageId;
    }

    @Override
    public String toString() {
        return "Message{conversation=" + conversation.getTargetId() + ", from=" + fromUser + "@" + fromAppKey
                + ", id=" + serverMessageId + ", time=" + createTime + ", prompt=" + content.getPromptText() + "}";
    }
}
