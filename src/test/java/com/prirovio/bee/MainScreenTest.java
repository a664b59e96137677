/*
 * Drives MainActivity's WebView from the test side and plays the page through the bridge helpers
 * in Pages, the JavaScript interface named android and the WebViewClient callbacks. The app's
 * answers are read back as the last URL the WebView loaded. Notifications are written straight
 * into the notify_info table, and the switch test saves and restores the public Constants fields
 * it rewrites.
 */
package com.prirovio.bee;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioButton;

import com.prirovio.bee.activity.MainActivity;
import com.prirovio.bee.custom.LoadDialog;
import com.prirovio.bee.custom.SwitchDialog;
import com.prirovio.bee.utils.BeeUtils;
import com.prirovio.bee.utils.NotifyDBOpenHelper;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static com.prirovio.bee.Pages.callHandler;
import static com.prirovio.bee.Pages.lastJs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private MainActivity main;
    private WebView webView;

    private void open(Intent intent) {
        // Each call builds a new activity, so main and webView always refer to the latest one.
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        webView = (WebView) main.findViewById(R.id.web_view);
    }

    private void store(String msg, int read) {
        // Rows go straight into the app's own table, so the handlers below read them like any
        // stored notification.
        SQLiteDatabase db = new NotifyDBOpenHelper(main).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("msg", msg);
        values.put("read", read);
        db.insert("notify_info", null, values);
    }

    private void callAndroid(String name) throws Exception {
        // The object that the activity registered under the name android for the page's scripts.
        Object android = shadowOf(webView).getJavascriptInterface("android");
        Method method = android.getClass().getMethod(name);
        // setAccessible lets reflection call the method even when its class is not public.
        method.setAccessible(true);
        method.invoke(android);
        // Idled so that work the method posted to the main thread, such as the call back into the
        // page, has run before lastJs is read.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void mainLoadsTheWebAppAndShowsTheHintWhenItFails() {
        open(new Intent());
        assertEquals(Constants.IP, webView.getUrl());
        // MIXED_CONTENT_NEVER_ALLOW means an https page may not load http resources.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // -2 is WebViewClient.ERROR_HOST_LOOKUP; the hint is checked only after onPageFinished,
        // which follows the error.
        client.onReceivedError(webView, -2, "offline", Constants.IP);
        client.onPageFinished(webView, Constants.IP);
        View hint = main.findViewById(R.id.no_net_hint);
        assertEquals(View.VISIBLE, hint.getVisibility());
        // Loading another URL first makes the reload's loadUrl visible in lastJs.
        webView.loadUrl("about:blank");
        main.findViewById(R.id.tv_reload).performClick();
        assertEquals(Constants.IP, lastJs(webView));
        // A finish with no error before it hides the hint again.
        client.onPageFinished(webView, Constants.IP);
        assertEquals(View.GONE, hint.getVisibility());
    }

    @Test
    public void bridgeHandlersAnswerThePage() throws Exception {
        open(new Intent());
        // Pages.callHandler always sends id 7, so each answer comes back as JSBridge._return with
        // "7".
        callHandler(webView, "isInstalled", "");
        assertEquals("javascript:JSBridge._return(\"7\", \"true\")", lastJs(webView));
        callHandler(webView, "saveUserId", "u-9");
        assertEquals("u-9", BeeUtils.getUserId(main));
        callHandler(webView, "deviceInfo", "");
        // The device info JSON travels inside a quoted JavaScript string, so its quotes arrive
        // escaped.
        assertTrue(lastJs(webView).contains("\\\"platform\\\":\\\"android\\\""));

        store("{\"t\":\"old\"}", 1);
        store("{\"t\":\"new\"}", 0);
        callHandler(webView, "getAllNotify", "");
        // The later, unread row is listed ahead of the earlier, read one.
        assertTrue(lastJs(webView).indexOf("new") < lastJs(webView).indexOf("old"));
        callHandler(webView, "modifyNotify", "2");
        assertEquals("javascript:JSBridge._return(\"7\", \"0\")", lastJs(webView));
        String before = lastJs(webView);
        // Empty data sends no answer, which leaves the last loaded URL unchanged.
        callHandler(webView, "modifyNotify", "");
        assertEquals(before, lastJs(webView));

        callHandler(webView, "hasFloat", "");
        // After hasFloat, the back key goes to the page's backInterceptor instead of moving the
        // WebView back.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("javascript:JSBridge._call(\"backInterceptor\", \"native_1\", \"\")", lastJs(webView));
    }

    @Test
    public void androidInterfaceCallsThePageBack() throws Exception {
        open(new Intent());
        callAndroid("getNoReadNotify");
        // With no stored rows the page gets a count of 0.
        assertEquals("javascript:showUnReadMsg(\"0\")", lastJs(webView));
        store("{\"t\":\"hello\"}", 0);
        callAndroid("getNoReadNotify");
        String js = lastJs(webView);
        // The argument is a JSON string that holds the array: wrapping it in brackets parses the
        // string, and the inner JSONArray parses its content, where msg is an object, not the
        // stored text.
        JSONArray unread = new JSONArray(new JSONArray("[" + js.substring(js.indexOf('(') + 1, js.length() - 1) + "]").getString(0));
        assertEquals("hello", unread.getJSONObject(0).getJSONObject("msg").getString("t"));
        callAndroid("getAllNotify");
        assertTrue(lastJs(webView).startsWith("javascript:showAllReadMsg(\"[{"));
        callAndroid("getVersionName");
        assertEquals("javascript:setVersionName('1.0')", lastJs(webView));
    }

    @Test
    public void switchLoadsTheChosenAddressWithItsServers() throws Exception {
        Map<Field, Object> saved = new HashMap<>();
        // Only non-final fields are saved, since switching the address rewrites those static
        // fields and the finally block has to set them back.
        for (Field field : Constants.class.getFields()) {
            if (!Modifier.isFinal(field.getModifiers())) {
                saved.put(field, field.get(null));
            }
        }
        try {
            open(new Intent());
            main.findViewById(R.id.switch_address).performClick();
            SwitchDialog dialog = (SwitchDialog) ShadowDialog.getLatestDialog();
            // Idling lets the dialog finish setting up before its radio state is read.
            ShadowLooper.idleMainLooper();
            assertTrue(((RadioButton) dialog.findViewById(R.id.online_server)).isChecked());
            // Each radio click changes the server URLs at once, before the choice is confirmed.
            dialog.findViewById(R.id.online_server).performClick();
            assertEquals("https://webserver.store.example/v1/android/getAppId", Constants.APP_ID_URL);
            dialog.findViewById(R.id.test_server).performClick();
            assertEquals("https://webserver-test.store.example/v1/android/getAppId", Constants.APP_ID_URL);
            // Confirming loads the test address, shows it in a toast and opens a LoadDialog, which
            // a page finish closes.
            dialog.findViewById(R.id.certain).performClick();
            assertEquals(Constants.TEST_ENVIRONMENT, webView.getUrl());
            assertEquals("当前地址为：" + Constants.TEST_ENVIRONMENT, ShadowToast.getTextOfLatestToast());
            LoadDialog loading = (LoadDialog) ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            shadowOf(webView).getWebViewClient().onPageFinished(webView, Constants.TEST_ENVIRONMENT);
            assertFalse(loading.isShowing());
        } finally {
            for (Map.Entry<Field, Object> entry : saved.entrySet()) {
                entry.getKey().set(null, entry.getValue());
            }
        }
    }

    @Test
    public void linksOpenTheirPageOnlyOnTheAppsHost() {
        // The macthId parameter names the page; the link opens a new MainActivity with
        // Constants.IP plus that path in its url extra.
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://webapp.store.example/share?macthId=goods/12")));
        // One second of main-looper time lets posted and delayed work start that activity.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent reopen = shadowOf(main).getNextStartedActivity();
        assertEquals(Constants.IP + "goods/12", reopen.getStringExtra("url"));
        open(reopen);
        assertEquals(Constants.IP + "goods/12", webView.getUrl());
        shadowOf(webView).pushEntryToHistory(Constants.IP + "goods/12");
        shadowOf(webView).pushEntryToHistory(Constants.IP + "goods/13");
        // With history, back goes to the previous entry.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Constants.IP + "goods/12", webView.getUrl());
        // A url extra on another host is ignored, and the app's own address is loaded.
        open(new Intent().putExtra("url", "https://elsewhere.example/goods/12"));
        assertEquals(Constants.IP, webView.getUrl());
    }

    @Test
    public void backGoesBackOnInnerPagesAndLeavesOnTopPagesOnASecondPress() {
        open(new Intent());
        // Set first, so the last press can be seen to clear it.
        BeeUtils.saveUpdateInfo(main, true, "x", "y");
        shadowOf(webView).pushEntryToHistory(Constants.IP);
        shadowOf(webView).pushEntryToHistory(Constants.IP + "goods/1");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // On an inner page back navigates the WebView, and the key counts as handled.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(Constants.IP, webView.getUrl());
        shadowOf(webView).pushEntryToHistory(Constants.IP + "goods/1");
        shadowOf(webView).pushEntryToHistory(Constants.IP);
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(Constants.IP, webView.getUrl());
        // On the top page the first press only shows this toast.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The second press clears the update flag set at the start.
        assertFalse(BeeUtils.getIsUpdate(main));
    }
}
