// Stand-in for a class of the IM SDK (cn.jpush.im), which no registry serves here; h.java uses it.
package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.b.c;

import java.util.List;

/** The offline messages of one conversation, posted together. */
public class OfflineMessageEvent {
    private final c conversation;
    private final List<Message> messages;

    public OfflineMessageEvent(c conversation, List<Message> messages) {
        this.conversation = conversation;
        this.messages = messages;
    }

    public c getConversation() {
        return conversation;
    }

    public List<Message> getOfflineMessageList() {
        return messages;
    }
}
