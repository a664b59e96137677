/*
 * Dialog for choosing which server environment the app talks to. It is built with the current
 * address. At the next idle moment of the current thread's queue, it wires four radio buttons and
 * a confirm button, and checks the button whose Constants value equals that address. Picking an
 * environment rewrites the shared Constants endpoint fields at once and records the chosen base in
 * loadUrl. Confirm hands loadUrl to the listener.
 */
package com.prirovio.bee.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.RadioButton;

import com.prirovio.bee.Constants;
import com.prirovio.bee.R;

public class SwitchDialog extends Dialog implements View.OnClickListener {

    /**
     * Compared with the Constants values to preselect a button, and no button is checked if it
     * matches none. It must not be null, since queueIdle calls equals on it.
     */
    private String url = "";

    /**
     * Defaults to Constants.IP, so confirming without picking a button returns that value.
     */
    private String loadUrl = Constants.IP;
    private OnCertainListener listener;

    public SwitchDialog(@NonNull Context context, String url) {
        // Chains through the private constructors, which ignore the theme id and give a cancelable
        // dialog with no cancel listener.
        this(context, 0);
        this.url = url;
    }

    private SwitchDialog(@NonNull Context context, int themeResId) {
        this(context, true, null);
    }


    private SwitchDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setWindowAnimations(R.style.DialogOutAndInStyle);
        setContentView(R.layout.activity_switch_environment);
        // Wiring waits until the queue is idle, and returning false removes the handler after that
        // single run, so the listeners are set only once.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                RadioButton firstLocal = (RadioButton) findViewById(R.id.gao_yu);
                RadioButton secondLocal = (RadioButton) findViewById(R.id.qin_jiu);
                RadioButton testServer = (RadioButton) findViewById(R.id.test_server);
                RadioButton onlineServer = (RadioButton) findViewById(R.id.online_server);

                firstLocal.setOnClickListener(SwitchDialog.this);
                secondLocal.setOnClickListener(SwitchDialog.this);
                testServer.setOnClickListener(SwitchDialog.this);
                onlineServer.setOnClickListener(SwitchDialog.this);
                findViewById(R.id.certain).setOnClickListener(SwitchDialog.this);
                // Tested in this order, so if two constants hold the same value, the earlier
                // button is the one checked.
                if (url.equals(Constants.gao_yu_ip)) {
                    firstLocal.setChecked(true);
                } else if (url.equals(Constants.qin_jiu_ip)) {
                    secondLocal.setChecked(true);
                } else if (url.equals(Constants.TEST_ENVIRONMENT)) {
                    testServer.setChecked(true);
                } else if (url.equals(Constants.ONLINE_ENVIRONMENT)) {
                    onlineServer.setChecked(true);
                }


                return false;
            }
        });


    }

    @Override
    public void onClick(View v) {
        // All three of gao_yu, qin_jiu and test_server switch to the test addresses, and only
        // online_server switches to the online ones. Either step order gives the same result,
        // because the switch methods do not touch loadUrl. For example, tapping test_server leaves
        // every endpoint field on the -test hosts and loadUrl at Constants.TEST_ENVIRONMENT.
        switch (v.getId()) {
            case R.id.gao_yu:
                loadUrl = Constants.gao_yu_ip;
                switchTestAddress();
                break;
            case R.id.qin_jiu:
                switchTestAddress();
                loadUrl = Constants.qin_jiu_ip;
                break;
            case R.id.test_server:
                switchTestAddress();
                loadUrl = Constants.TEST_ENVIRONMENT;
                break;
            case R.id.online_server:
                switchOnlineAddress();
                loadUrl = Constants.ONLINE_ENVIRONMENT;
                break;

            // Confirm does not dismiss the dialog. setOnCertainListener must have been called
            // first.
            case R.id.certain:
                listener.certain(loadUrl);
                break;
        }
    }


    /**
     * Without this, tapping confirm throws, because onClick uses listener directly.
     */
    public void setOnCertainListener(OnCertainListener listener) {
        this.listener = listener;
    }

    public interface OnCertainListener {
        /**
         * Receives loadUrl as last set by a button tap, or Constants.IP if none was tapped.
         */
        void certain(String url);
    }

    /**
     * Writes static Constants fields in place, so every later read of them in the process sees the
     * online addresses. Nothing restores the earlier values if the dialog is cancelled without
     * confirming.
     */
    private void switchOnlineAddress() {
        Constants.APP_ID_URL = "https://webserver.store.example/v1/android/getAppId";
        Constants.BUCKET_NAME = "beelife";
        Constants.ENDPOINT = "oss-cn-shanghai.aliyuncs.com";
        Constants.imgBaseUrl = "https://img.store.example/";
        Constants.OSS_STSServer = "https://ossapp.store.example";
        Constants.PAY_STATUS = "https://webserver.store.example/v1/trade/pollingPayStatus";

        Constants.CHECK_APK_VERSION_URL = "https://webserver.store.example/v1/android/getLatestAppVertion";

        Constants.EXCEPTION_UPLOAD = "https://webserver.store.example/v1/clientException/upload";

    }

    /**
     * Sets the same fields as switchOnlineAddress, with the -test hosts; ENDPOINT is the same in
     * both.
     */
    private void switchTestAddress() {
        Constants.APP_ID_URL = "https://webserver-test.store.example/v1/android/getAppId";
        Constants.BUCKET_NAME = "beelife-test";
        Constants.ENDPOINT = "oss-cn-shanghai.aliyuncs.com";
        Constants.imgBaseUrl = "https://img-test.store.example/";
        Constants.OSS_STSServer = "https://ossapp-test.store.example";

        Constants.PAY_STATUS = "https://webserver-test.store.example/v1/trade/pollingPayStatus";

        Constants.CHECK_APK_VERSION_URL = "https://webserver-test.store.example/v1/android/getLatestAppVertion";

        Constants.EXCEPTION_UPLOAD = "https://webserver-test.store.example/v1/clientException/upload";
    }


}
