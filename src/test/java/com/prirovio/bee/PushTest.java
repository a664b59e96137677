/*
 * Sends the app the broadcasts that the JPush service would, scoped to the app's package, and
 * checks how PushReceiver and MainActivity handle them. Custom messages are saved unread and
 * counted to an open main screen, and an opened notification reopens the main screen on the URL in
 * its extras.
 */
package com.prirovio.bee;

import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.webkit.WebView;

import com.prirovio.bee.activity.MainActivity;
import com.prirovio.bee.manager.ListenerManager;
import com.prirovio.bee.receiver.PushReceiver;
import com.prirovio.bee.utils.NotifyDBOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

import static com.prirovio.bee.Pages.lastJs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The push service sends the app a broadcast. */
    private void push(String action, String extra, String value) {
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).putExtra(extra, value));
        // Idled so the receiver has handled the broadcast before the test looks at its effects.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void customMessagesAreStoredUnreadAndMainIsTold() {
        ListenerManager.getInstance().setNotifyCallBack(null); // no MainActivity open yet
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE, "{\"t\":\"first\"}");
        // Stored even while no main screen is listening.
        assertEquals(1, DatabaseUtils.queryNumEntries(new NotifyDBOpenHelper(app).getReadableDatabase(), "notify_info", "read = 0"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE, "{\"t\":\"second\"}");
        // The count covers both unread rows, including the one stored before main opened.
        assertEquals("javascript:showUnReadMsg('2')", lastJs((WebView) main.findViewById(R.id.web_view)));
    }

    @Test
    public void openingANotificationOpensMainOnItsUrl() {
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_EXTRA, "{}");
        // Extras without a test key make the receiver show this toast instead of opening anything.
        assertEquals("testURL为null", ShadowToast.getTextOfLatestToast());
        String url = "https://webapp.store.example/goods/3";
        // Received first, then opened, with the URL under the test key.
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, JPushInterface.EXTRA_EXTRA, "{\"test\":\"" + url + "\"}");
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_EXTRA, "{\"test\":\"" + url + "\"}");
        Intent open = shadowOf(app).getNextStartedActivity();
        // The intent the receiver started is launched by hand, since Robolectric only records it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertEquals(url, ((WebView) main.findViewById(R.id.web_view)).getUrl());
        // The package registers PushReceiver first for the push service's RECEIVE_MESSAGE action.
        assertEquals(PushReceiver.class.getName(), app.getPackageManager().queryBroadcastReceivers(
                new Intent("cn.jpush.android.intent.RECEIVE_MESSAGE").setPackage(app.getPackageName()), 0).get(0).activityInfo.name);
    }
}
