// Stand-in for the push SDK (cn.jpush.android), which no registry serves here: the receiver base
// that the push service sends its callbacks to. The app overrides none of them, so it takes them
// and does nothing.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
