/*
 * Hosts the web app in a BridgeWebView and gives the page native features: WeChat login, pay and
 * share, device info, stored notifications, avatar capture, app version and sharing. The page
 * reaches native code through named bridge handlers, which answer through a CallBackFunction, and
 * through the InteractToJs object, which answers by loading "javascript:" URLs that call page
 * functions. Startup first picks the URL from the launch intent, then runs initView (views, notify
 * listener, database helper), initWebView (settings, page load, handlers), initHttp (WeChat app id
 * fetch and update prompt) and requestStorage. The avatar flow chains permission, camera or album,
 * crop, upload and setHeadImg through request codes and the cameraUri and cropImgPath fields.
 */
package com.prirovio.bee.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.prirovio.bee.Constants;
import com.prirovio.bee.R;
import com.prirovio.bee.custom.LoadDialog;
import com.prirovio.bee.custom.SelectImgDialog;
import com.prirovio.bee.custom.SwitchDialog;
import com.prirovio.bee.custom.UpdateDialog;
import com.prirovio.bee.listener.CodeCallBack;
import com.prirovio.bee.listener.HttpGetCallBack;
import com.prirovio.bee.listener.NotifyCallBack;
import com.prirovio.bee.listener.UploadCallBack;
import com.prirovio.bee.listener.WeChatPayCallBack;
import com.prirovio.bee.manager.ListenerManager;
import com.prirovio.bee.utils.BeeUtils;
import com.prirovio.bee.utils.HttpUtils;
import com.prirovio.bee.utils.NotifyDBOpenHelper;
import com.prirovio.bee.utils.OSSService;
import com.prirovio.bee.utils.ShareUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, NotifyCallBack {

    private static final String TAG = "MainActivity";
    /**
     * Created in initWebView; every bridge handler, JS call and back-key decision goes through
     * this view.
     */
    private BridgeWebView webView;
    private RelativeLayout loadFaileHint;
    private ProgressBar progressBar;
    /**
     * Time in milliseconds of the last back press that did not exit, used for the two-second
     * double-press exit in onKeyDown.
     */
    private long firstTime = 0;
    /**
     * Stays null until the app id request in initHttp succeeds, so weChatLogin and weChatPay check
     * it before sending.
     */
    private IWXAPI api;
    /**
     * Written by openCamera and read when the camera result returns, which lets the crop step find
     * the photo the camera wrote.
     */
    private Uri cameraUri;
    /**
     * Written by cropPicture before the crop intent starts and read under OPEN_CROP_CODE to find
     * the file to upload.
     */
    private String cropImgPath;
    private static final int OPEN_CAMERA_CODE = 0;  //打开相机code
    private static final int OPEN_ALBUM_CODE = 1;   //打开相册code
    private static final int OPEN_CROP_CODE = 2;
    private static final int GET_IMG_CODE = 3;
    /**
     * Created only when the environment is switched; onPageFinished dismisses it once the new base
     * page finishes loading.
     */
    private LoadDialog loadDialog;
    /**
     * First page to load: Constants.IP unless onCreate takes a URL from the launch intent that
     * passes isAppUrl.
     */
    private String loadUrl = Constants.IP;

    private OSSService oss;
    /**
     * Flipped by the page's hasFloat handler and by the backInterceptor reply; while true,
     * onKeyDown hands key presses to the page.
     */
    private boolean hasFloat = false;
    /**
     * True when the activity was started with an in-app "url" extra; onKeyDown then only walks
     * WebView history.
     */
    private boolean isNotify = false;
    /**
     * Helper made in initView; the database field is opened lazily by whichever notification query
     * runs first, and all of them then share it.
     */
    private NotifyDBOpenHelper helper;
    private SQLiteDatabase database;

    /**
     * Read from BeeUtils in initHttp and passed to apkDownload when the user accepts the update
     * dialog.
     */
    private String apkDownloadUrl;
    /**
     * When true the update dialog cannot be dismissed with back or an outside tap.
     */
    private boolean isForceUpdate = false;
    private ProgressBar webLoading;

    /**
     * Picks loadUrl from the intent before building anything, because initWebView loads it at
     * once. A "key" extra means this activity relaunched itself, so the "url" extra is used if it
     * points at the app's host. Otherwise a data Uri means the app was opened from a link. The
     * extras check runs again after that, so a relaunched instance also ends up with isNotify set.
     * initView must run before initWebView, because onPageFinished and the bridge handlers use the
     * views and the helper it creates.
     */
    @SuppressLint("NewApi")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Intent mainIntent = this.getIntent();
        boolean fromBrowser = mainIntent.getBooleanExtra("key", false);
        if (fromBrowser) {
            //若是跳转到浏览器后再打开App
            String extraUrl = mainIntent.getStringExtra("url");
            if (isAppUrl(extraUrl)) {
                loadUrl = extraUrl;
            }
            Log.e(TAG, "从浏览器打开...");
        } else {
            Uri data = mainIntent.getData();

            //由链接打开时带有macthId参数
            if (data != null) {
                // A link without a macthId query parameter gives null here, and the string
                // concatenation then produces Constants.IP followed by the text "null".
                String macthId = data.getQueryParameter("macthId");
                String url = Constants.IP + macthId;
                Log.d(TAG, "macthId: " + url);
                final Intent webIntent = new Intent(this, MainActivity.class);
                webIntent.putExtra("key", true);
                webIntent.putExtra("url", url);
                // After one second a second MainActivity is started with key=true and the built
                // URL; this instance stays below it and goes on loading the default page.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(webIntent);
                        MainActivity.this.overridePendingTransition(R.anim.activity_enter_x_translate, R.anim.anim_no_anim);
                    }
                }, 1000);
                Log.e(TAG, "onCreate: " + url);

            }
        }


        //从通知进入
        String url = mainIntent.getStringExtra("url");
        // Notification launches land here; a self-relaunch from the link branch also passes, since
        // it carries the same "url" extra.
        if (url != null && isAppUrl(url)) {
            loadUrl = url;
            isNotify = true;
            Log.e(TAG, "MainActivity_url: " + loadUrl);
        }
        //初始化view
        initView();

        initWebView();

        initHttp();

        requestStorage();
    }

    /**
     * Accepts a URL only if its scheme and host match Constants.IP, ignoring case, and its port
     * matches exactly; the path is not compared. Uri.getPort returns -1 when no port is written,
     * so "host" and "host:443" count as different. A null url gives false, and so does a
     * Constants.IP without a host.
     */
    private static boolean isAppUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(Constants.IP);
        return base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getPort() == target.getPort();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestStorage() {
        // Both storage permissions are requested together with code 9 unless both are already
        // granted; onRequestPermissionsResult has no branch for 9, so the grant only matters to
        // later file writes.
        int readPermission = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermission = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!(readPermission == PackageManager.PERMISSION_GRANTED && writePermission == PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 9);
        }
    }

    /**
     * Starts the WeChat app id request, whose callback sets the global Constants.APP_ID and
     * creates and registers api. Until that response is parsed, login shows the not-installed
     * toast and pay sends nothing. The update check then reads values BeeUtils saved earlier and
     * shows the dialog on the UI thread.
     */
    private void initHttp() {
        //获取APP_ID
        HttpUtils.HttpGet(Constants.APP_ID_URL, new HttpGetCallBack() {
            @Override
            public void httpCallBack(Response response) throws IOException {
                // An OkHttp body can be read only once, so the text is kept in a local before
                // parsing; a reply without a "data" key goes to the catch, and api stays null.
                String string = response.body().string();
                Log.d(TAG, "获取APP_ID: " + string);
                try {
                    JSONObject object = new JSONObject(string);
                    Constants.APP_ID = object.getString("data");
                    api = WXAPIFactory.createWXAPI(MainActivity.this, Constants.APP_ID, false);
                    api.registerApp(Constants.APP_ID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        boolean update = BeeUtils.getIsUpdate(MainActivity.this);

        if (update) {
            apkDownloadUrl = BeeUtils.getApkUrl(MainActivity.this);
            final String hint = BeeUtils.getUpdateHint(MainActivity.this);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateHint(hint);
                }
            });

        }
    }

    /**
     * 初始化view
     */
    private void initView() {
        loadFaileHint = (RelativeLayout) findViewById(R.id.no_net_hint);
        progressBar = (ProgressBar) findViewById(R.id.reload_progressbar);
        webLoading = (ProgressBar) findViewById(R.id.web_view_loading);
        TextView reload = (TextView) findViewById(R.id.tv_reload);
        Button rlFallow = (Button) findViewById(R.id.rl_fallow);
        TextView addressSwitch = (TextView) findViewById(R.id.switch_address);
        addressSwitch.setOnClickListener(this);
        Button rlXunWei = (Button) findViewById(R.id.rl_xunwei);
        Button rlMarket = (Button) findViewById(R.id.rl_market);
        Button rlMine = (Button) findViewById(R.id.rl_mine);

        // Registers this activity so that notifyListener runs when a notification arrives; the
        // helper must exist before any bridge handler queries notify_info.
        ListenerManager.getInstance().setNotifyCallBack(this);
        helper = new NotifyDBOpenHelper(this);


        reload.setOnClickListener(this);
        rlFallow.setOnClickListener(this);
        rlXunWei.setOnClickListener(this);
        rlMarket.setOnClickListener(this);
        rlMine.setOnClickListener(this);

    }

    /**
     * 初始化webView
     */
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void initWebView() {
        webView = (BridgeWebView) findViewById(R.id.web_view);
        CookieManager cookieManager = CookieManager.getInstance();
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 8 * 1024 * 1024 = 8,388,608 bytes of application cache.
        settings.setAppCacheMaxSize(8 * 1024 * 1024);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDatabaseEnabled(true);
        // The suffix lets the page tell that it runs inside this app's WebView.
        settings.setUserAgentString(settings.getUserAgentString() + "; android_webview");
        settings.setMediaPlaybackRequiresUserGesture(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

        // onShowFileChooser returns true without calling filePathCallback, so file inputs on the
        // page get no result; images reach the page through openImage and the avatar flow instead.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                return true;
            }
        });

        // BridgeWebViewClient does the jsbridge library's own page handling, so each override
        // calls super before running its own logic.
        webView.setWebViewClient(new BridgeWebViewClient(webView) {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // loadSuccessful is set false by onReceivedError and set back to true only by the
                // reload button, so after one failure the error hint stays visible on later pages
                // until the user taps reload.
                if (loadSuccessful) {
                    Log.d(TAG, "onPageFinished: 加载成功");
                    loadFaileHint.setVisibility(View.GONE);
                    webLoading.setVisibility(View.GONE);
                } else {
                    Log.e(TAG, "onPageFinished: 加载失败");
                    loadFaileHint.setVisibility(View.VISIBLE);
                    webLoading.setVisibility(View.GONE);
                }
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                loadSuccessful = false;
            }
        });

        webView.loadUrl(loadUrl);

        // Page code calls these methods as android.<name>().
        webView.addJavascriptInterface(new InteractToJs(), "android");

        //是否安装了微信（固定返回true）
        webView.registerHandler("isInstalled", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack("true");
            }

        });

        //微信授权登录
        webView.registerHandler("weChatLogin", new BridgeHandler() {

            @Override
            public void handler(String data, final CallBackFunction function) {
                Log.e(TAG, "登录接口data: " + data);
                // The callback is stored in the ListenerManager singleton before the auth request
                // goes out, so code that receives the response can return the code to this JS
                // call; each new login replaces the stored callback, so only the latest request
                // gets an answer.
                ListenerManager.getInstance().setCodeCallBack(new CodeCallBack() {
                    @Override
                    public void codeCallBack(String code) {
                        Log.e(TAG, "微信code: " + code);
                        function.onCallBack(code);
                    }
                });
                weChatLogin();
                Log.d(TAG, "weChatLogin:  微信登录");
            }

        });
        //微信支付
        webView.registerHandler("weChatPay", new BridgeHandler() {

            @Override
            public void handler(String data, final CallBackFunction function) {
                Log.e(TAG, "下单数据: " + data);

                // Same pattern as login: only the most recent pay call holds the stored callback.
                // If weChatPay fails to parse data or api is null, the callback is never called.
                ListenerManager.getInstance().setPayCallBack(new WeChatPayCallBack() {
                    @Override
                    public void payCallBack(String payResult) {
                        Log.d(TAG, "payCallBack: " + payResult);
                        function.onCallBack(payResult);
                    }
                });
                weChatPay(data);
            }

        });
        //微信分享功能
        webView.registerHandler("weChatShare", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String type = jsonObject.getString("type");
                    String shareUrl = jsonObject.getString("shareUrl");
                    String title = jsonObject.getString("title");
                    String desc = jsonObject.getString("desc");
                    // type must equal one of the three labels exactly; any other value does
                    // nothing. A missing key throws JSONException before the switch, so nothing is
                    // shared. No path calls function back.
                    switch (type) {
                        case "微信好友":
                            ShareUtils.WXShareWebToFriend(shareUrl, title, desc, MainActivity.this);
                            break;
                        case "朋友圈":
                            ShareUtils.WXShareWebToPYQ(shareUrl, title, desc, MainActivity.this);
                            break;
                        case "微信收藏":
                            ShareUtils.WXAddToCollect(shareUrl, title, desc, MainActivity.this);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        //保存用户id
        webView.registerHandler("saveUserId", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Saves the raw data string as it arrives, with no check, and sends no reply.
                BeeUtils.saveUserId(MainActivity.this, data);

                Log.d(TAG, "handler: 用户id保存成功 " + data);
            }
        });
        //是否有悬浮框
        webView.registerHandler("hasFloat", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Each call flips the flag and ignores data, so the page must call it once when
                // its overlay opens and once when it closes. While the flag is true, onKeyDown
                // sends key presses to the page's backInterceptor.
                hasFloat = !hasFloat;
                if (hasFloat) {
                    //有悬浮框
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {

                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                Log.d(TAG, "jsMethod...: " + hasFloat);
            }
        });

        webView.registerHandler("getAllNotify", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e(TAG, "handler: 所有消息...");
                // Answers with every stored notification, read or unread, as a JSON array text in
                // the order getAllMsgData builds.
                String result = getAllMsgData();
                function.onCallBack(result);
            }
        });

        webView.registerHandler("modifyNotify", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // data must be a decimal notification id; non-numeric text makes Integer.parseInt
                // throw NumberFormatException out of the handler. The reply is the unread count
                // after the update: with 3 unread rows, marking one of them gives "2".
                if (data != null && !data.equals("")) {
                    int id = Integer.parseInt(data);
                    modifyData(id);
                    //回调未读消息的数量
                    function.onCallBack(String.valueOf(getUnReadMsgCount()));
                } else {
                    Log.e(TAG, "未收到id");
                }
            }
        });

        webView.registerHandler("deviceInfo", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Always calls back with the four keys brand, model, platform and osVersion, even
                // if a put fails.
                JSONObject object = new JSONObject();
                try {
                    object.put("brand", Build.BRAND);
                    object.put("model", Build.MODEL);
                    object.put("platform", "android");
                    object.put("osVersion", Build.VERSION.RELEASE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                function.onCallBack(object.toString());
                Log.d(TAG, "手机信息: " + object.toString());
            }
        });

    }

    /*更新提示*/
    private void updateHint(String hint) {
        Log.d(TAG, "updateHint: 更新提示");
        final UpdateDialog dialog = new UpdateDialog(this);
        if (isForceUpdate) {
            dialog.setCancelable(false);
        }
        dialog.show();

        dialog.setContent(hint);

        dialog.setDownloadClickListener(new UpdateDialog.DownloadClickListener() {
            @Override
            public void download() {
                Log.d(TAG, "download: 下载新版本" + apkDownloadUrl);
                apkDownload(apkDownloadUrl);
                dialog.dismiss();
            }
        });
    }

    /**
     * 地址选择弹框
     */
    private void selectEnvironment() {
        // The dialog gets the current base address. Choosing a different one overwrites the global
        // Constants.IP, which also changes what isAppUrl accepts and what the reload button loads,
        // then loads the new base behind a LoadDialog that onPageFinished dismisses. Choosing the
        // same address only closes the dialog.
        final SwitchDialog dialog = new SwitchDialog(this, Constants.IP);
        dialog.setOnCertainListener(new SwitchDialog.OnCertainListener() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void certain(String url) {
                Log.e(TAG, "certain: " + url);
                if (!url.equals(Constants.IP)) {
                    Constants.IP = url;
                    webView.loadUrl(Constants.IP);
                    loadDialog = new LoadDialog(MainActivity.this);
                    loadDialog.show();
                    currentUrl = url;
                    Toast.makeText(MainActivity.this, "当前地址为：" + Constants.IP, Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 获取未读消息的数量
     * @return count
     */
    private int getUnReadMsgCount() {
        if (database == null) {
            database = helper.getWritableDatabase();
        }
        int count = 0;
        Cursor cursor = database.query("notify_info", null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                int read = cursor.getInt(cursor.getColumnIndex("read"));
                if (read == 0) {
                    count++;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        Log.d(TAG, "未读消息的数量: " + count);
        return count;
    }

    /**
     * 拿到所有未读消息
     * @return result
     */
    private String getUnReadData() {
        JSONArray array = new JSONArray();
        if (database == null) {
            database = helper.getWritableDatabase();
        }
        Cursor cursor = database.query("notify_info", null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                int read = cursor.getInt(cursor.getColumnIndex("read"));
                if (read == 0) {
                    JSONObject object = new JSONObject();
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    String msg = cursor.getString(cursor.getColumnIndex("msg"));

                    try {
                        JSONObject msgObject = new JSONObject(msg);
                        object.put("id", id);
                        object.put("read", read);
                        object.put("msg", msgObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    array.put(object);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        if (array.length() == 0) {
            Log.d(TAG, "没有未读消息");
            return "0";
        }
        JSONArray result = new JSONArray();
        for (int i = array.length() - 1; i >= 0; i--) {
            try {
                result.put(array.get(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String s = result.toString();
        Log.d(TAG, "未读消息数据: " + s);

        return s;
    }

    /**
     * 将消息标记为已读
     *
     * @param id 消息id
     */
    private void modifyData(int id) {
            // Sets read to 1 for the given id; an id with no row changes nothing.
            if (database == null) {
                database = helper.getWritableDatabase();
            }
            database.execSQL("update notify_info set read = 1 where id = " + id);
    }

    /**
     * Same row-to-object conversion as getUnReadData, for every row, read or not, also reversed
     * from cursor order. An empty table gives "[]", while getUnReadData gives "0" for no unread
     * rows.
     */
    private String getAllMsgData() {

        JSONArray array = new JSONArray();
        if (database == null) {
            database = helper.getWritableDatabase();
        }
        Cursor cursor = database.query("notify_info", null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                int read = cursor.getInt(cursor.getColumnIndex("read"));

                JSONObject object = new JSONObject();
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String msg = cursor.getString(cursor.getColumnIndex("msg"));

                try {
                    JSONObject msgObject = new JSONObject(msg);
                    object.put("id", id);
                    object.put("read", read);
                    object.put("msg", msgObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                array.put(object);
            } while (cursor.moveToNext());
        }

        JSONArray result = new JSONArray();
        for (int i = array.length() - 1; i >= 0; i--) {
            try {
                result.put(array.get(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        String s = result.toString();
        Log.d(TAG, "所有消息数据: " + s);

        return s;
    }


    /**
     * Reset by the reload button and cleared by onReceivedError; onPageFinished reads it to show
     * or hide the error hint.
     */
    private boolean loadSuccessful = true;
    /**
     * Updated only by selectEnvironment and used only in onKeyDown log output.
     */
    private String currentUrl = Constants.IP;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_reload:
                //重新加载
                loadSuccessful = true;
                progressBar.setVisibility(View.VISIBLE);
                webView.loadUrl(Constants.IP);
                Log.d(TAG, "onClick:重新加载");
                break;
            case R.id.switch_address:
                //环境选择
                selectEnvironment();
                break;
        }
    }

    @Override
    public void notifyListener() {
        Log.d(TAG, "notifyListener: 接受通知成功...");
        //调用js方法更新未读消息
        int count = getUnReadMsgCount();
        webView.loadUrl("javascript:showUnReadMsg('" + count + "')");
    }

    /**
     * 微信支付
     * @param data 后台返回的数据
     */
    private void weChatPay(String data) {
        Log.d(TAG, "weChatPay---DATA---: " + data);
        PayReq req = new PayReq();
        try {
            JSONObject object = new JSONObject(data);
            Constants.tradeId = object.getString("tradeId");
            req.appId = object.getString("appId");
            req.partnerId = "YOUR_PARTNER_ID";
            req.prepayId = object.getString("prepayId");
            req.nonceStr = object.getString("nonceStr");
            req.timeStamp = object.getString("timeStamp");
            req.packageValue = "Sign=WXPay";
            req.sign = object.getString("paySign");
            if (api != null) {
                api.sendReq(req);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 通过相机拍照
     */
    private void openCamera() {
        // The same temp.jpg path is used every time, so each photo overwrites the last; the
        // authority passed to getUriForFile must match the FileProvider declared for the app.
        String tempPath = Environment.getExternalStorageDirectory() + "/Bee/pics/temp.jpg";
        File tempFile = new File(tempPath);
        File parentFile = tempFile.getParentFile();
        parentFile.mkdirs();
        cameraUri = FileProvider.getUriForFile(this, "com.prirovio.bee.provider", tempFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(intent, OPEN_CAMERA_CODE);


    }

    /**
     * 裁剪图片
     *
     * @param uri Uri
     */
    private void cropPicture(Uri uri) {

        // Each crop writes a new file named temp_<currentTimeMillis>.jpg, so earlier crops are
        // kept. The crop is square (aspect 1:1) and scaled to 800 by 800. With return-data false
        // the result is written to outPutUri and not returned in the intent, which is why
        // onActivityResult uploads cropImgPath and not the returned data.
        String pathString = Environment.getExternalStorageDirectory() + "/Bee/picture";
        File path = new File(pathString);
        if (!path.exists()) {
            path.mkdirs();
        }
        cropImgPath = pathString + "/temp_" + System.currentTimeMillis() + ".jpg";
        File cropFile = new File(cropImgPath);
        Intent intent = new Intent("com.android.camera.action.CROP");
        // 授予裁剪程序读取uri的权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        Uri outPutUri = Uri.fromFile(cropFile);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 800);// 输出图片大小
        intent.putExtra("outputY", 800);
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);// no face detection
        startActivityForResult(intent, OPEN_CROP_CODE);
    }

    /**
     * 打开弹框 添加头像
     */
    private void openAddImgDialog() {
        // Camera goes through the permission check first; album starts a pick activity whose image
        // Uri returns under OPEN_ALBUM_CODE. Both choices close the dialog.
        final SelectImgDialog dialog = new SelectImgDialog(this);
        dialog.setOnClickListener(new SelectImgDialog.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void openCamera() {
                cameraPermission();
                dialog.dismiss();
            }

            @Override
            public void openAlbum() {

                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setDataAndType(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "image/*");
                intent.setType("image/*"); //设置Intent所操作的数据类型
                startActivityForResult(intent, OPEN_ALBUM_CODE);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 微信授权登录
     */
    private void weChatLogin() {
        // A null api, which means the app id has not arrived yet, is handled like a missing WeChat
        // app and shows the toast. scope snsapi_userinfo asks for profile access, and state is a
        // fixed text sent with the request.
        if (api != null && api.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo";
            api.sendReq(req);
            Log.e(TAG, "weChatLogin: ========================>" + Constants.APP_ID);
        } else {
            Toast.makeText(this, "用户未安装微信", Toast.LENGTH_SHORT).show();
        }
    }

    //下载新版本
    private void apkDownload(String url) {

        // Downloads in the background through HttpUtils; this method returns at once after the
        // toast.
        Toast.makeText(this, "后台下载中...", Toast.LENGTH_SHORT).show();

        // Streams the body in 2048-byte chunks to bee.apk under Constants.app_directory/download,
        // replacing any older copy. Progress is sum / total * 100, so 512 KiB of a 2 MiB file
        // gives 25; when the length is unknown (-1) the logged value is negative. After the file
        // is flushed it starts the installer with a FileProvider Uri and read permission. Any
        // failure is logged, and the finally block closes both streams.
        HttpUtils.FileDownload(url, new HttpUtils.DownloadCallBack() {
            @Override
            public void downloadCallBack(Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;

                FileOutputStream fos = null;
                // 储存下载文件的目录
                String savePath = Constants.app_directory + "/download";
                File f = new File(savePath);
                if (!f.exists()) {
                    f.mkdirs();
                }

                String apkPath = savePath + "/bee.apk";
                Log.e(TAG, "downloadCallBack: " + apkPath);

                try {
                    is = response.body().byteStream();
                    long total = response.body().contentLength();
                    File file = new File(apkPath);
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        int progress = (int) (sum * 1.0f / total * 100);
                        Log.d(TAG, "download progress: " + progress);
                        // 下载中
                    }
                    fos.flush();
                    fos.close();

                    //下载成功 安装
                    Intent install = new Intent(Intent.ACTION_VIEW);

                    Uri apk = FileProvider.getUriForFile(MainActivity.this,
                            "com.prirovio.bee.provider", file);
                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // setAction replaces the ACTION_VIEW given to the constructor, so the
                    // installer action is the one actually sent.
                    install.setAction(Intent.ACTION_INSTALL_PACKAGE);
                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    install.setDataAndType(apk, "application/vnd.android.package-archive");
                    startActivity(install);

                } catch (Exception e) {
                    Log.e(TAG, "downloadCallBack: 下载失败...");
                    Log.e(TAG, "download failed: ", e);
                } finally {
                    if (fos != null) {
                        fos.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                }

            }
        });
    }

    /**
     * 检查相机权限
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void cameraPermission() {
        // With CAMERA already granted the camera opens at once; otherwise request code 6 is sent
        // and onRequestPermissionsResult opens it after a grant.
        int permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 6);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            }
        }
        if (requestCode == 6) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case OPEN_CAMERA_CODE:
                    //由拍照返回cameraUri  进行下一步裁剪
                    cropPicture(cameraUri);
                    break;
                case OPEN_ALBUM_CODE:
                    Uri photoUri = null;
                    if (data != null) {
                        photoUri = data.getData();
                    }
                    Log.d(TAG, "open album code: " + photoUri);
                    //由相册返回 imgPath 进行下一步裁剪
                    cropPicture(photoUri);
                    break;
                case OPEN_CROP_CODE:
                    //由裁剪返回的数据进行上传oss到后台
                    if (data != null) {
                        Log.d(TAG, "OPEN_CROP_CODE: " + cropImgPath);
                        //获取到 裁剪完成后的图片path 上传到oss换取 网络地址 设置头像
                        uploadAvatar(cropImgPath);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The OSSService is created on first use and reused; its upload callback is replaced on every
     * call. Only the first returned URL is used. The failure toast and setAvatar both post to the
     * UI thread, so the thread the callback runs on does not matter.
     */
    private void uploadAvatar(String avatarPath) {
        Log.e(TAG, "uploadAvatar: 开始上传头像");
        if (oss == null) {
            oss = new OSSService(this);
        }
        oss.setUploadCallBack(new UploadCallBack() {
            @Override
            public void uploadSuccess(ArrayList<String> list) throws JSONException {
                if (list.size() > 0) {
                    Log.d(TAG, "avatar uploadSuccess: " + list);
                    //获取到网络地址 通知 H5界面显示出来
                    setAvatar(list.get(0));
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MainActivity.this, "头像上传失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

        ArrayList<String> list = new ArrayList<>();
        list.add(avatarPath);
        oss.uploadImg(list);

    }

    /**
     * Hands the uploaded URL to the page's setHeadImg function on the UI thread.
     */
    private void setAvatar(final String avatarUrl) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "avatarUrl: " + avatarUrl);
                webView.loadUrl("javascript:setHeadImg('" + avatarUrl + "')");
            }
        });
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e(TAG, "currentUrl: " + currentUrl);
        Log.e(TAG, "webView.getUrl(): " + webView.getUrl());
        if (isNotify) {
            if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }

        if (hasFloat) {
            webView.callHandler("backInterceptor", "", new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    Log.e(TAG, "backInterceptor   " + data);
                    hasFloat = !hasFloat;
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            });

            return true;
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack() && judgeUrl()) {
                webView.goBack();
                return true;
            }
            long currentTimeMillis = System.currentTimeMillis();
            if (currentTimeMillis - firstTime <= 2000) {
                SharedPreferences update_info = getSharedPreferences("update_info", Context.MODE_PRIVATE);
                update_info.edit().clear().commit();
                return super.onKeyDown(keyCode, event);
            } else {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            }
            firstTime = currentTimeMillis;
            return true;
        }
    }

    /**
     * True when the current page is not a top-level page. A page is top-level when its URL
     * contains attention, shareGoods or discover, or equals one of the listed environment bases
     * with or without "me"; back on such a page leads to the exit logic, not history.
     */
    public boolean judgeUrl() {
        String url = webView.getUrl();
        return !url.contains("attention") && !url.contains("shareGoods") && !url.contains("discover")
                && !url.equals(Constants.gao_yu_ip + "me")
                && !url.equals(Constants.qin_jiu_ip + "me")
                && !url.equals(Constants.TEST_ENVIRONMENT + "me")
                && !url.equals(Constants.ONLINE_ENVIRONMENT + "me")
                && !url.equals(Constants.TEST_ENVIRONMENT)
                && !url.equals(Constants.gao_yu_ip)
                && !url.equals(Constants.qin_jiu_ip)
                && !url.equals(Constants.ONLINE_ENVIRONMENT);
    }

    class InteractToJs {
        //获取没读消息
        @JavascriptInterface
        public void getNoReadNotify() {
            final String unReadData = getUnReadData();
            Log.e(TAG, "getNoReadNotify: " + unReadData);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // JSONObject.quote turns the text into one double-quoted, escaped JavaScript
                    // string, so the JSON array (or "0") arrives as a single string argument.
                    webView.loadUrl("javascript:showUnReadMsg(" + JSONObject.quote(unReadData) + ")");
                }
            });

        }

        @JavascriptInterface
        public void getAllNotify() {

            // Builds the full list on the calling thread and passes it to the page's
            // showAllReadMsg as one quoted string.
            final String msg = getAllMsgData();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:showAllReadMsg(" + JSONObject.quote(msg) + ")");
                }
            });

        }

        @JavascriptInterface
        public void getVersionName() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String versionName = BeeUtils.getVersionName(MainActivity.this);
                    webView.loadUrl("javascript:setVersionName('" + versionName + "')");
                    Log.d(TAG, "versionName: " + versionName);
                }
            });
        }

        //打开图片相册
        @JavascriptInterface
        public void openImage() {
            // Opens the avatar source dialog, which starts the camera or album flow that ends in
            // setHeadImg.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //调用更换头像
                    openAddImgDialog();
                }
            });
        }

        //分享
        @JavascriptInterface
        public void share(final String url, final String title, final String desc) {
            // All three arguments come from the page and go unchanged to BeeUtils.shareDialog on
            // the UI thread.
            Log.d(TAG, "desc: " + desc);
            Log.d(TAG, "title: " + title);
            Log.d(TAG, "url: " + url);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BeeUtils.shareDialog(url, title, desc, MainActivity.this);
                }
            });

        }

    }

}
