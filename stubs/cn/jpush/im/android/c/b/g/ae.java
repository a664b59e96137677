// Stand-in for a class of the IM SDK (cn.jpush.im), which no registry serves here; h.java uses it.
package cn.jpush.im.android.c.b.g;

/** One offline message: its sender, its id, its group (0 for a single chat) and its time. */
public class ae {
    private final long senderId, messageId, groupId, time;

    public ae(long senderId, long messageId, long groupId, long time) {
        this.senderId = senderId;
        this.messageId = messageId;
        this.groupId = groupId;
        this.time = time;
    }

    public long g() {
        return senderId;
    }

    public long c() {
        return messageId;
    }

    public long v() {
        return groupId;
    }

    public long x() {
        return time;
    }
}
