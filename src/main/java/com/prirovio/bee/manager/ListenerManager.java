/*
 * Holds one process-wide slot for each of three listeners and forwards calls to whichever listener
 * was set last. Each setter overwrites its slot, so a second registration replaces the first. Each
 * send runs the listener on the caller's thread. MyReceiver calls sendNotify after it stores a
 * pushed message.
 */
package com.prirovio.bee.manager;

import com.prirovio.bee.listener.CodeCallBack;
import com.prirovio.bee.listener.NotifyCallBack;
import com.prirovio.bee.listener.WeChatPayCallBack;

public class ListenerManager {
    private static ListenerManager manager;
    private WeChatPayCallBack weChatPayCallBack;
    private CodeCallBack callBack;
    private NotifyCallBack notifyCallBack;

    /**
     * Creates the shared instance on first use; synchronized so that two threads calling at the
     * same moment cannot each create one.
     */
    public static synchronized ListenerManager getInstance() {
        if (manager == null) {
            manager = new ListenerManager();
        }
        return manager;
    }

    public void setCodeCallBack(CodeCallBack callBack) {
        this.callBack = callBack;
    }

    public void setPayCallBack(WeChatPayCallBack weChatPayCallBack) {
        this.weChatPayCallBack = weChatPayCallBack;
    }

    public void setNotifyCallBack(NotifyCallBack notifyCallBack) {
        this.notifyCallBack = notifyCallBack;
    }

    /**
     * sendData and sendPayResult throw NullPointerException if their listener was never set or was
     * set to null; sendNotify then does nothing.
     */
    public void sendData(String code) {
        callBack.codeCallBack(code);
    }

    public void sendPayResult(String result) {
        weChatPayCallBack.payCallBack(result);
    }

    public void sendNotify() {
        if (notifyCallBack != null) {
            notifyCallBack.notifyListener();
        }
    }
}
