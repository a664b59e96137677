/*
 * Reacts to JPush broadcasts according to their action. A registration broadcast is only logged. A
 * custom message is saved as an unread row in the notify_info table and then announced through
 * ListenerManager.sendNotify. For a received or opened notification, the "test" field of the
 * extras JSON is read into testUrl. When a notification is opened and that value is non-empty,
 * MainActivity is started with it under the "url" extra; otherwise a toast is shown. Actions not
 * listed in the switch are ignored.
 */
package com.prirovio.bee.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.prirovio.bee.activity.MainActivity;
import com.prirovio.bee.manager.ListenerManager;
import com.prirovio.bee.utils.NotifyDBOpenHelper;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

public class MyReceiver extends BroadcastReceiver {

    private static final String TAG = "MyReceiver";
    private NotificationManager notificationManager;
    /**
     * Both notification cases share this field; a failed parse leaves whatever value an earlier
     * broadcast on this instance stored here.
     */
    private String testUrl = null;

    private static final int TYPE_COMMENT = 1;
    private static final int TYPE_GOOD = 2;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        switch (intent.getAction()) {
            case JPushInterface.ACTION_REGISTRATION_ID:
                Log.d(TAG, "onReceive: 注册成功！！");
                break;
            case JPushInterface.ACTION_MESSAGE_RECEIVED:
                String msg = bundle.getString(JPushInterface.EXTRA_MESSAGE);
                msgProcess(msg, context);
                Log.d(TAG, "onReceive: 接收到自定义消息的推送！---------------->" + bundle.getString(JPushInterface.EXTRA_MESSAGE));
                Log.d(TAG, "onReceive: 接收到自定义消息的推送！---------------->" + bundle.getString(JPushInterface.EXTRA_TITLE));
                Log.d(TAG, "onReceive: 接收到自定义消息的推送！---------------->" + bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE));
                break;

            case JPushInterface.ACTION_NOTIFICATION_RECEIVED:
                bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
                String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
                try {
                    // Example: extras {"test":"abc"} set testUrl to "abc". Extras with no "test"
                    // key make getString throw JSONException, which is printed and leaves testUrl
                    // unchanged.
                    JSONObject jsonObject = new JSONObject(extras);
                    testUrl = jsonObject.getString("test");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "onReceive: EXTRA_ALERT接收到推送下来的通知！----------------->" + testUrl);
                break;
            case JPushInterface.ACTION_NOTIFICATION_OPENED:
                //获取极光推送推送消息的链接
                String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
                try {
                    JSONObject jsonObject = new JSONObject(extra);
                    testUrl = jsonObject.getString("test");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Null reaches this check when nothing was ever parsed into the field; the toast
                // branch then runs instead of opening a screen.
                if (testUrl != null && !testUrl.equals("")) {
                    Log.d(TAG, "onReceive: 用户点击打开了通知！" + testUrl);
                    Intent i = new Intent(context, MainActivity.class);
                    i.putExtra("url", testUrl);
                    // 从广播接收器启动界面需要新任务栈
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                } else {
                    Log.e(TAG, "onReceive:  testURL为null");
                    Toast.makeText(context, "testURL为null", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Opens notify.db through NotifyDBOpenHelper, which creates the notify_info table on first
     * use. It then inserts the message with read set to 0 and closes the helper. Only after that
     * does it call sendNotify, so a listener that queries the table already sees the new row. The
     * column names here must match the table created in NotifyDBOpenHelper.onCreate.
     */
    private void msgProcess(String msg,Context context) {
        NotifyDBOpenHelper dbOpenHelper = new NotifyDBOpenHelper(context);
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("msg", msg);
        values.put("read", 0);
        db.insert("notify_info", null, values);
        dbOpenHelper.close();
        ListenerManager.getInstance().sendNotify();
        Log.d(TAG, "msgProcess: 数据已存入sqlite...");
    }
}
