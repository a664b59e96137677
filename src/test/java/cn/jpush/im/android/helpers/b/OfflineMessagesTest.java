/*
 * Checks h, through its two a methods, against the i and b_2 setup: collecting gives one
 * OfflineMessageEvent, not collecting gives one Message per entry and nothing for a repeated
 * batch, and a sender with no g entry gives status 871105.
 */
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
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class OfflineMessagesTest {

    private final List<Object> events = new ArrayList<>();
    private final List<Integer> statuses = new ArrayList<>();

    @Before
    public void setUp() {
        i.a().a(new g(2001, "carol", "bee-app", "Carol"));
        i.a().a(new g(2002, "dave", "bee-app", "Dave"));
        b_2.a().a(c.group(8));
        // Because onEvent takes Object, this instance records every object posted to the default
        // bus, including those from h.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering keeps a finished test's instance from recording later tests' events.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    /**
     * "8" is the group id given to c.group in setUp; the first call gets the batch and 0, and the
     * second reports a status through the callback.
     */
    private void hand(boolean collect, ae... batch) {
        h handler = new h(collect);
        handler.a("8", Arrays.asList(batch), 0);
        handler.a(Arrays.asList(batch), new BasicCallback() {
            @Override
            public void gotResult(int status, String desc) {
                statuses.add(status);
            }
        });
    }

    @Test
    public void collectingPostsOneEventWithAPromptForEachMessage() {
        hand(true, new ae(2001, 601, 8, 1L), new ae(2002, 602, 8, 2L));
        assertEquals(1, events.size());
        List<Message> messages = ((OfflineMessageEvent) events.get(0)).getOfflineMessageList();
        // The prompt for sender 2001 is the fourth argument of its g, Carol.
        assertEquals("Carol", messages.get(0).getContent().getPromptText());
        assertEquals(602, messages.get(1).getServerMessageId());
        assertEquals(Arrays.asList(0), statuses);
    }

    @Test
    public void otherwiseEachPromptIsDispatchedOnceAndAHandledBatchIsSkipped() {
        hand(false, new ae(2001, 701, 8, 1L), new ae(2002, 702, 8, 2L));
        assertEquals(2, events.size());
        assertEquals("Dave", ((Message) events.get(1)).getContent().getPromptText());
        // Server message ids 701 and 702 again: the event count stays at 2, and the callback still
        // reports 0.
        hand(false, new ae(2001, 701, 8, 1L), new ae(2002, 702, 8, 2L));
        assertEquals(2, events.size());
        assertEquals(Arrays.asList(0, 0), statuses);
    }

    @Test
    public void missingUserInfosAnswer871105() {
        hand(false, new ae(2001, 801, 8, 1L), new ae(2999, 802, 8, 2L));
        // Sender 2999 has no g entry, so nothing is posted, not even for 2001's message.
        assertEquals(0, events.size());
        assertEquals(Arrays.asList(871105), statuses);
    }
}
