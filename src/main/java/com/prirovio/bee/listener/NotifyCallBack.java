/*
 * No-argument callback that ListenerManager.sendNotify runs after MyReceiver stores a pushed
 * message.
 */
package com.prirovio.bee.listener;

public interface NotifyCallBack {
    void notifyListener();
}
