package com.prirovio.bee;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.prirovio.bee.activity.MainActivity;
import com.prirovio.bee.custom.BottomDialog;
import com.prirovio.bee.custom.SelectImgDialog;
import com.prirovio.bee.utils.ShareUtils;
import com.prirovio.bee.wxapi.WXEntryActivity;
import com.prirovio.bee.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;

import backend.Backend;

import static com.prirovio.bee.Pages.callHandler;
import static com.prirovio.bee.Pages.lastJs;
import static com.prirovio.bee.Pages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest {

    private MainActivity main;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Constants.APP_ID = "";
        Pages.useAppDirectory();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = (WebView) main.findViewById(R.id.web_view);
        // The field is found by its name, api, through reflection here and in the pay test, so
        // renaming it in MainActivity breaks these tests.
        waitFor(() -> ReflectionHelpers.getField(main, "api") != null); // made on the app id's download thread
    }

    /**
     * Makes the SDK see WeChat as installed: a package com.tencent.mm with an open SDK version in
     * its meta-data and a signature, plus the settings provider at the authority the SDK queries.
     * Until this runs, login only shows the not-installed toast.
     */
    private void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x27000D00);
        weChat.signatures = new Signature[]{new Signature("0102")};
        shadowOf(main.getPackageManager()).installPackage(weChat);
        Robolectric.setupContentProvider(WeChatSettings.class, "com.tencent.mm.sdk.plugin.provider");
    }

    /** WeChat's settings that the SDK reads: where WeChat takes pay requests. */
    public static class WeChatSettings extends ContentProvider {
        /**
         * Answers only for the key in the first selection argument: one row for the pay entry
         * class name, and an empty cursor for any other key. A query without selection arguments
         * throws here.
         */
        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "key", "type", "value"});
            if ("_wxapp_pay_entry_classname_".equals(args[0])) {
                cursor.addRow(new Object[]{1, args[0], 3, "com.tencent.mm.plugin.base.stub.WXPayEntryActivity"});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** What the app sent to WeChat last. */
    private Bundle sentToWeChat() {
        // Takes the next started intent off the queue and fails unless it goes to WeChat's
        // package; it throws if nothing was started.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
        return intent.getExtras();
    }

    /** WeChat answers the app's entry activity, as WeChat does. */
    private void answer(Class<? extends Activity> entry, BaseResp resp) {
        // Robolectric records started activities instead of launching them. So the intent that
        // MMessageActV2.send starts is taken back, given the token under wx_token_key and built by
        // hand, which runs the entry activity's lifecycle with this response.
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = main.getPackageName();
        args.targetClassName = entry.getName();
        args.token = "com.tencent.mm.openapi.token";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        MMessageActV2.send(main, args);
        Intent intent = shadowOf(main).getNextStartedActivity().putExtra("wx_token_key", args.token);
        Robolectric.buildActivity(entry, intent).setup();
    }

    @Test
    public void loginNeedsWeChatAndBringsItsCodeBack() throws Exception {
        callHandler(webView, "weChatLogin", "");
        // Without WeChat installed, the handler shows a toast and starts nothing, so the later
        // sentToWeChat reads the second request.
        assertEquals("用户未安装微信", ShadowToast.getTextOfLatestToast());
        installWeChat();
        callHandler(webView, "weChatLogin", "");
        // The request is rebuilt from the sent extras to check that the app asked for the userinfo
        // scope.
        SendAuth.Req req = new SendAuth.Req(sentToWeChat());
        assertEquals("snsapi_userinfo", req.scope);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "c0de";
        answer(WXEntryActivity.class, resp);
        // The code reaches the page later, so the test polls until the WebView's last JavaScript
        // returns it through JSBridge._return.
        waitFor(() -> "javascript:JSBridge._return(\"7\", \"c0de\")".equals(lastJs(webView)));
    }

    @Test
    public void payBringsTheBackendsPayStatusBack() throws Exception {
        // Pays once with the api removed and no WeChat installed. Nothing is asserted for T0, but
        // had it started an activity, sentToWeChat below would read that intent and the P1 checks
        // would fail.
        Object api = ReflectionHelpers.getField(main, "api");
        ReflectionHelpers.setField(main, "api", null); // the app id is not there yet
        callHandler(webView, "weChatPay", "{\"tradeId\":\"T0\",\"appId\":\"\",\"prepayId\":\"\",\"nonceStr\":\"\",\"timeStamp\":\"\",\"paySign\":\"\"}");
        ReflectionHelpers.setField(main, "api", api);
        installWeChat();
        callHandler(webView, "weChatPay", "{\"tradeId\":\"T1\",\"appId\":\"wxbee0000000000001\",\"prepayId\":\"P1\","
                + "\"nonceStr\":\"n\",\"timeStamp\":\"1700000000\",\"paySign\":\"s\"}");
        PayReq req = new PayReq();
        req.fromBundle(sentToWeChat());
        assertEquals("P1", req.prepayId);
        assertEquals("s", req.sign);
        answer(WXPayEntryActivity.class, new PayResp());
        waitFor(() -> lastJs(webView).contains("\\\"paid\\\":false") && lastJs(webView).contains("T1"));
        PayResp cancelled = new PayResp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        answer(WXPayEntryActivity.class, cancelled);
        // Checked without waiting, so the cancel code -2 must reach the page before answer
        // returns.
        assertEquals("javascript:JSBridge._return(\"7\", \"-2\")", lastJs(webView));
    }

    /**
     * Reads one sent request and checks its scene, page, title and description, and that a
     * thumbnail went with it.
     */
    private void assertShared(int scene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req(sentToWeChat());
        assertEquals(scene, req.scene);
        assertEquals("https://webapp.store.example/goods/1", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("Honey", req.message.title);
        assertEquals("Sweet", req.message.description);
        assertNotNull(req.message.thumbData);
    }

    @Test
    public void shareSendsThePageToTheChosenScene() throws Exception {
        installWeChat();
        // The three arrays line up by index: the share type label the page sends, the scene it
        // must map to, and the dialog button that picks the same scene.
        String[] types = {"微信好友", "朋友圈", "微信收藏"};
        int[] scenes = {SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline, SendMessageToWX.Req.WXSceneFavorite};
        int[] options = {R.id.img_we_chat, R.id.img_friends, R.id.img_collection};
        // This is the bridge object the page sees as android; share is called on it by reflection,
        // as the page would call it.
        Object android = shadowOf(webView).getJavascriptInterface("android");
        Method share = android.getClass().getMethod("share", String.class, String.class, String.class);
        share.setAccessible(true);
        // Each round checks both routes to a scene: the weChatShare handler with a type, and the
        // share dialog's button.
        for (int i = 0; i < 3; i++) {
            callHandler(webView, "weChatShare", "{\"type\":\"" + types[i] + "\",\"shareUrl\":\"https://webapp.store.example/goods/1\","
                    + "\"title\":\"Honey\",\"desc\":\"Sweet\"}");
            assertShared(scenes[i]);
            share.invoke(android, "https://webapp.store.example/goods/1", "Honey", "Sweet");
            // The dialog can appear after share returns, so the test polls for it.
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof BottomDialog);
            ShadowDialog.getLatestDialog().findViewById(options[i]).performClick();
            assertShared(scenes[i]);
        }
        // Cancel must close the dialog without sending anything, which the empty queue below
        // confirms.
        share.invoke(android, "https://webapp.store.example/goods/1", "Honey", "Sweet");
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        // Text goes straight to the timeline through ShareUtils, without the dialog.
        ShareUtils.WXShareTextToPYQ("hello", main);
        SendMessageToWX.Req text = new SendMessageToWX.Req(sentToWeChat());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, text.scene);
        assertEquals("hello", ((WXTextObject) text.message.mediaObject).text);
    }

    @Test
    public void avatarFromCameraOrAlbumIsCroppedAndUploaded() throws Exception {
        Object android = shadowOf(webView).getJavascriptInterface("android");
        Method openImage = android.getClass().getMethod("openImage");
        openImage.setAccessible(true);

        // Called on another thread and joined, so the dialog only shows once the main looper runs;
        // the test polls for it.
        Thread bridge = new Thread(() -> ReflectionHelpers.callInstanceMethod(android, "openImage")); // as the page calls it
        bridge.start();
        bridge.join();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_open_album).performClick();
        Intent album = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, album.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/5");
        // Delivering the album result makes the app start a crop of the picked image, which the
        // next intent shows.
        shadowOf(main).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
        Intent cropPicked = shadowOf(main).getNextStartedActivity();
        assertEquals(picked, cropPicked.getData());
        shadowOf(main).receiveResult(cropPicked, Activity.RESULT_OK, new Intent()); // no cropped file to upload
        // The upload-failed toast arrives later than the crop result, so it is polled for.
        waitFor(() -> "头像上传失败".equals(ShadowToast.getTextOfLatestToast()));

        // Called on the test thread this time, so the dialog is there at once without waiting.
        openImage.invoke(android);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SelectImgDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_open_camera).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The permission is granted in the shadow first so that later checks pass. The result is
        // then delivered by hand with request code 6, which must match the code MainActivity asks
        // with.
        main.onRequestPermissionsResult(6, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is told to write to a content URI under the app's file provider authority.
        assertEquals("com.prirovio.bee.provider", photo.getAuthority());
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(main).getNextStartedActivity();
        assertEquals(photo, crop.getData());
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes the bytes of "face" to the crop's output path so the upload has a file to send.
        Files.write(new File(cropped.getPath()).toPath(), "face".getBytes());
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent());
        waitFor(() -> lastJs(webView).startsWith("javascript:setHeadImg('"));
        String url = lastJs(webView).substring(23, lastJs(webView).length() - 2);
        try (InputStream in = new URL(url).openStream()) {
            assertEquals("face", new Scanner(in).next());
        }
    }
}
