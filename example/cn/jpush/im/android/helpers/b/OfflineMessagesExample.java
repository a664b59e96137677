// Example: plays the IM SDK's part for h, the handler of offline messages, on the SDK's stand-in
// in stubs/. It holds two users and their group chat, hands h one batch of offline messages from
// both, and prints what comes back. Run it with the README's example command.
package cn.jpush.im.android.helpers.b;

import cn.jpush.im.android.api.event.OfflineMessageEvent;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.b.c;
import cn.jpush.im.android.b.g;
import cn.jpush.im.android.c.b.g.ae;
import cn.jpush.im.android.d.b_2;
import cn.jpush.im.android.d.i;
import cn.jpush.im.api.BasicCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.Arrays;
import java.util.List;

public class OfflineMessagesExample {

    public static void main(String[] args) {
        i.a().a(new g(1001, "alice", "bee-app", "Alice"));
        i.a().a(new g(1002, "bob", "bee-app", ""));
        b_2.a().a(c.group(7));
        EventBus.getDefault().register(new OfflineMessagesExample());

        List<ae> batch = Arrays.asList(new ae(1001, 501, 7, 1700000000000L), new ae(1002, 502, 7, 1700000060000L));
        hand("collect off", new h(false), batch);
        hand("collect on", new h(true), batch);
        hand("collect off, the same batch again", new h(false), batch);
        hand("collect off, a sender with no user info", new h(false), Arrays.asList(new ae(1003, 503, 7, 1700000120000L)));
    }

    private static void hand(String title, h handler, List<ae> batch) {
        System.out.println("== " + title);
        handler.a("7", batch, 0);
        handler.a(batch, new BasicCallback() {
            @Override
            public void gotResult(int status, String desc) {
                System.out.println("callback: status " + status);
            }
        });
    }

    @Subscribe
    public void onMessage(Message message) {
        System.out.println("dispatched: " + message);
    }

    @Subscribe
    public void onOfflineMessages(OfflineMessageEvent event) {
        System.out.println("OfflineMessageEvent, conversation " + event.getConversation().getTargetId() + ":");
        for (Message message : event.getOfflineMessageList()) {
            System.out.println("  " + message);
        }
    }
}
