/*
 * Subclass of JPushMessageReceiver that overrides nothing, so the inherited behaviour applies.
 */
package com.prirovio.bee.receiver;

import cn.jpush.android.service.JPushMessageReceiver;

public class PushReceiver extends JPushMessageReceiver {

}
