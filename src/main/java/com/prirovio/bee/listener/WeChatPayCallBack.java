/*
 * Callback that receives a payment result string through ListenerManager.sendPayResult.
 */
package com.prirovio.bee.listener;

public interface WeChatPayCallBack {
    void payCallBack(final String result);
}
