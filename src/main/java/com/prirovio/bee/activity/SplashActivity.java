/*
 * Shows a full-screen splash for two seconds, then opens the guide on first launch or the main
 * screen otherwise. While it waits, it fetches the latest version info. The info decides whether
 * the splash image comes from a cached file or from the network, and whether an update notice is
 * stored. The image download and the navigation run independently, so either can finish first.
 */
package com.prirovio.bee.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.prirovio.bee.Constants;
import com.prirovio.bee.R;
import com.prirovio.bee.listener.HttpGetCallBack;
import com.prirovio.bee.utils.BeeUtils;
import com.prirovio.bee.utils.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    private static final String TAG = "SplashActivity";

    private ImageView image;

    private String url;

    /**
     * Not read or written by any method in this class.
     */
    private boolean isUpdate = false;

    /**
     * Carries the delayed navigation; onDestroy clears it.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        image = (ImageView) findViewById(R.id.img_splash);
        // Fires the asynchronous request first; the navigation timer set up in initView does not
        // wait for it.
        checkVersion();
        initView();
    }

    private void checkVersion(){
        HttpUtils.HttpGet(Constants.CHECK_APK_VERSION_URL, new HttpGetCallBack() {
            @Override
            public void httpCallBack(Response response) throws IOException {
                String result = response.body().string();
                Log.d(TAG, "" + result);

                try {
                    JSONObject object = new JSONObject(result);
                    JSONObject data = object.getJSONObject("data");
                    String splashImageUrl = data.getString("openImgUrl");

                    // The cached file is reused only if the stored image address equals the
                    // server's and the file exists. For example, if the server returns a new
                    // address, the image loads from the network this time, is saved, and later
                    // launches use the local copy.
                    String splashImg = BeeUtils.getOpenImg(SplashActivity.this);
                    String path = Constants.app_directory + "/download/openImg.jpg";
                    File file = new File(path);
                    Log.d(TAG, "splashImg: " + splashImg.equals(splashImageUrl) + "   " + file.exists());
                    if (splashImg.equals(splashImageUrl) && file.exists()){
                        url = path;
                        Log.d(TAG, "splashImg    exist in local ......");
                    }else {
                        url = splashImageUrl;
                        Log.d(TAG, "splashImg    not exist in local ......");
                        saveImg(url);
                        BeeUtils.saveOpenImg(SplashActivity.this, url);
                    }
                    // url is assigned above before this runnable is posted, so the image load sees
                    // the chosen path or address.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Glide.with(SplashActivity.this)                             //配置上下文
                                        .load(url)
                                        .into(image);
                            }catch (Exception e){
                                e.printStackTrace();
                                Log.d(TAG, "load splash image: network is terrible...");
                                Log.d(TAG, "load splash image: load splash image failed!!");
                            }
                        }
                    });
                    // These keys are read after the image handling, so a missing key here still
                    // lets the image load but skips the update check. For example, a server code
                    // of 12 against an installed 11 stores update info; 11 against 11 stores
                    // nothing.
                    int version_code = data.getInt("versionCode");
                    int current_code = BeeUtils.getVersionCode(SplashActivity.this);
                    String downloadUrl = data.getString("downloadUrl");
                    String updateHint = data.getString("updateHint");
                    if (version_code > current_code ) {
                        //更新版本
                        BeeUtils.saveUpdateInfo(SplashActivity.this, true, downloadUrl, updateHint);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void initView() {

        TextView versionName = (TextView) findViewById(R.id.version_name);
        versionName.setText("" + BeeUtils.getVersionName(this));

        //判断是否是第一次登录，跳转相应的activity
        final SharedPreferences sharedPreferences = getSharedPreferences("isFirstUse", 0);
        //取值    第二个参数为缺省值，当没有存相应变量值的时候，就返回true
        final boolean firstUse = sharedPreferences.getBoolean("firstUse", true);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (firstUse == true) {
                    //保存
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Cleared before leaving, so only the first launch opens GuideActivity.
                    editor.putBoolean("firstUse", false);
                    editor.commit();
                    startActivity(new Intent(SplashActivity.this, GuideActivity.class));
                } else {
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                }
                // Closes the splash so back navigation does not return to it.
                finish();
            }
        }, 2000);

    }

    /**
     * Writes to the same download/openImg.jpg path that checkVersion checks on the next launch.
     */
    private void saveImg(String url){
        HttpUtils.FileDownload(url, new HttpUtils.DownloadCallBack() {
            @Override
            public void downloadCallBack(Response response) throws IOException {
                // 下载文件
                byte[] bytes = response.body().bytes();
                String DOWNLOAD_DIR = Constants.app_directory + "/download";
                File dir = new File(DOWNLOAD_DIR);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String filePath = DOWNLOAD_DIR + "/openImg.jpg";
                File downloadFile = new File(filePath);
                FileOutputStream fos = new FileOutputStream(downloadFile);
                try {
                    fos.write(bytes);
                    fos.flush();
                } finally {
                    fos.close();
                }


            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending navigation so it cannot start another activity after this one is
        // destroyed.
        handler.removeCallbacksAndMessages(null);

    }

}
